/*
 * Checks MavenComponentGraphBuilder on a hand-built dependency tree. Each node becomes a
 * LibraryGraph with the artifact's coordinates and scope, the given pom name as filename and its
 * children as directs. buildGraph and buildGraphWithJGraphT are held to the same expected results,
 * with and without an artifact filter, and both refuse a null root.
 */
package com.ralvitix.sdk.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvitix.sdk.CoordinateType;
import com.ralvitix.sdk.Coords;
import com.ralvitix.sdk.LibraryGraph;

import java.util.List;
import java.util.Set;

import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.artifact.resolver.filter.ArtifactFilter;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.shared.dependency.graph.DependencyNode;
import org.apache.maven.shared.dependency.graph.internal.DefaultDependencyNode;
import org.junit.jupiter.api.Test;

class MavenComponentGraphBuilderTest {
    static final String POM = "pom.xml";

    private final MavenComponentGraphBuilder builder = new MavenComponentGraphBuilder();

    /**
     * g:app:1 depends on lib (compile), whose tx (test) brings util (compile); on junit (test), which brings
     * hamcrest (compile); and on mock (test), which brings nothing.
     */
    static DependencyNode sampleTree() {
        return node("app", null,
                node("lib", "compile", node("tx", "test", node("util", "compile"))),
                node("junit", "test", node("hamcrest", "compile")),
                node("mock", "test"));
    }

    /**
     * Each node wraps a jar artifact of group g and version 1 with the given scope, and holds the
     * given nodes as its children.
     */
    private static DependencyNode node(String name, String scope, DependencyNode... children) {
        DefaultDependencyNode node = new DefaultDependencyNode(
                new DefaultArtifact("g", name, "1", scope, "jar", null, new DefaultArtifactHandler("jar")));
        node.setChildren(List.of(children));
        return node;
    }

    /**
     * The expected counterpart of node: the pom name as filename, with line number, module and all
     * hashes left null.
     */
    private static LibraryGraph graph(String name, String scope, LibraryGraph... directs) {
        return new LibraryGraph(new Coords(CoordinateType.MAVEN, "g", name, "1", scope), POM, null, null, null, null, null, Set.of(directs));
    }

    @Test
    void buildsEachDependencyUnderItsParent() throws MojoExecutionException {
        LibraryGraph expected = graph("app", null,
                graph("lib", "compile", graph("tx", "test", graph("util", "compile"))),
                graph("junit", "test", graph("hamcrest", "compile")),
                graph("mock", "test"));
        assertEquals(expected, builder.buildGraph(sampleTree(), POM));
        assertEquals(expected, builder.buildGraphWithJGraphT(sampleTree(), POM));
    }

    @Test
    void filterKeepsAnExcludedDirectWithIncludedDescendantsAndSkipsAnExcludedTransitive() throws MojoExecutionException {
        // Tracing the filter: tx, a test-scoped transitive, is dropped and its util moves up under
        // lib. junit, a test-scoped direct, becomes a node whose coordinates all read <undefined>
        // and that keeps hamcrest. mock, test-scoped with nothing below it, disappears.
        ArtifactFilter notTest = artifact -> !"test".equals(artifact.getScope());
        // The node that replaces junit keeps its test scope but none of its coordinates.
        LibraryGraph undefined = new LibraryGraph(
                new Coords(CoordinateType.MAVEN, "<undefined>", "<undefined>", "<undefined>", "test"), POM,
                null, null, null, null, null, Set.of(graph("hamcrest", "compile")));
        LibraryGraph expected = graph("app", null, graph("lib", "compile", graph("util", "compile")), undefined);
        assertEquals(expected, builder.buildGraph(sampleTree(), POM, notTest));
        assertEquals(expected, builder.buildGraphWithJGraphT(sampleTree(), POM, notTest));
    }

    @Test
    void refusesANullNode() {
        // A null root is refused with a MojoExecutionException rather than a NullPointerException.
        assertThrows(MojoExecutionException.class, () -> builder.buildGraph(null, POM));
        assertThrows(MojoExecutionException.class, () -> builder.buildGraphWithJGraphT(null, POM));
    }
}
