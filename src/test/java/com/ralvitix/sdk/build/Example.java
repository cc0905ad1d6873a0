/*
 * Builds three small dependency graphs, one each through DepGraph, the Maven builder and the
 * Gradle builder, reusing the tests' sample inputs. Each resulting LibraryGraph is printed as an
 * indented tree.
 */
package com.ralvitix.sdk.build;

import com.ralvitix.sdk.CoordinateType;
import com.ralvitix.sdk.Coords;
import com.ralvitix.sdk.DepGraph;
import com.ralvitix.sdk.LibraryEvidence;
import com.ralvitix.sdk.LibraryGraph;

import java.nio.file.Files;

/**
 * The README's example: builds a DepGraph, a Maven graph and the Gradle graphs from the tests' small inputs, and
 * prints each as coordinates indented under their dependents.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        LibraryEvidence app = evidence("app");
        LibraryEvidence web = evidence("web");
        LibraryEvidence json = evidence("json");
        // From Java, the Kotlin factory is reached through its companion object.
        DepGraph depGraph = DepGraph.Companion.create(app);
        depGraph.addDependency(app, web);
        depGraph.addDependency(app, json);
        depGraph.addDependency(web, json);
        System.out.println("DepGraph:");
        // json hangs under both app and web, so the tree prints it twice, as DepGraphTest expects
        // of a shared dependency.
        print(depGraph.toLibraryGraph(), "  ");

        System.out.println("Maven:");
        print(new MavenComponentGraphBuilder().buildGraph(MavenComponentGraphBuilderTest.sampleTree(), "pom.xml"), "  ");

        System.out.println("Gradle:");
        GradleComponentGraphBuilder gradle = new GradleComponentGraphBuilder(GradleComponentGraphBuilderTest.CONFIGURATION);
        // The Gradle sample project is built in a fresh temporary directory, and one graph comes
        // back per project that holds the configuration.
        for (LibraryGraph graph : gradle.generateGraphs(GradleComponentGraphBuilderTest.sampleProject(Files.createTempDirectory("example")), false)) {
            print(graph, "  ");
        }
    }

    private static LibraryEvidence evidence(String name) {
        return new LibraryEvidence(new Coords(CoordinateType.MAVEN, "com.example", name, "1.0", null));
    }

    /**
     * Prints depth first, two more spaces per level: app at two spaces, web and json under it at
     * four, and json under web at six. A scope is shown in parentheses only when it is set.
     */
    private static void print(LibraryGraph graph, String indent) {
        Coords coords = graph.getCoords();
        System.out.println(indent + coords.getCoordinate1() + ":" + coords.getCoordinate2() + ":" + coords.getVersion()
                + (coords.getScope() == null ? "" : " (" + coords.getScope() + ")"));
        for (LibraryGraph direct : graph.getDirects()) {
            print(direct, indent + "  ");
        }
    }
}
