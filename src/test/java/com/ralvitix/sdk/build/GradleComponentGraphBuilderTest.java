/*
 * Checks that GradleComponentGraphBuilder turns a Gradle multi-project build into one LibraryGraph
 * per project that has the named configuration. sampleProject builds real projects with
 * ProjectBuilder and a file-based Maven repository in a temporary directory, so dependencies
 * resolve from local files, and Example reuses it. Each expected tree roots at the project, with
 * its name as module, and every resolved dependency under it carries the configuration name as its
 * scope.
 */
package com.ralvitix.sdk.build;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvitix.sdk.CoordinateType;
import com.ralvitix.sdk.Coords;
import com.ralvitix.sdk.LibraryGraph;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.gradle.api.Project;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GradleComponentGraphBuilderTest {
    /**
     * sampleProject creates a configuration with this name, and the builder is constructed with
     * the same name.
     */
    static final String CONFIGURATION = "deps";

    /**
     * Projects g:root:1, g:app:1 and g:docs:1 that resolve from a local Maven repository in which a depends on b
     * and b on a. The configuration of root holds a, that of app holds c, and docs has none.
     */
    static Project sampleProject(Path dir) throws IOException {
        Path repo = dir.resolve("repo");
        // a's pom lists b and b's lists a, giving the resolver a cycle, while c lists nothing.
        writePom(repo, "a", "b");
        writePom(repo, "b", "a");
        writePom(repo, "c");
        Project root = ProjectBuilder.builder().withProjectDir(dir.resolve("root").toFile()).withName("root").build();
        Project app = ProjectBuilder.builder().withParent(root).withName("app").build();
        ProjectBuilder.builder().withParent(root).withName("docs").build();
        // getAllprojects covers root and both children, so each gets group g and version 1 and
        // resolves from the same local repository.
        for (Project p : root.getAllprojects()) {
            p.setGroup("g");
            p.setVersion("1");
            p.getRepositories().maven(r -> r.setUrl(repo.toUri()));
        }
        root.getConfigurations().create(CONFIGURATION);
        root.getDependencies().add(CONFIGURATION, "g:a:1");
        app.getConfigurations().create(CONFIGURATION);
        app.getDependencies().add(CONFIGURATION, "g:c:1");
        return root;
    }

    /**
     * Writes repo/g/<name>/1/<name>-1.pom, the Maven repository layout for group g, version 1,
     * with one dependency element at version 1 for each name given.
     */
    private static void writePom(Path repo, String name, String... dependencies) throws IOException {
        StringBuilder xml = new StringBuilder("<project><modelVersion>4.0.0</modelVersion><groupId>g</groupId><artifactId>")
                .append(name).append("</artifactId><version>1</version><packaging>pom</packaging><dependencies>");
        for (String d : dependencies) {
            xml.append("<dependency><groupId>g</groupId><artifactId>").append(d).append("</artifactId><version>1</version></dependency>");
        }
        Path dir = Files.createDirectories(repo.resolve("g").resolve(name).resolve("1"));
        Files.writeString(dir.resolve(name + "-1.pom"), xml.append("</dependencies></project>"));
    }

    private static LibraryGraph graph(String name, String scope, String moduleName, LibraryGraph... directs) {
        return new LibraryGraph(new Coords(CoordinateType.MAVEN, "g", name, "1", scope), "build.gradle", null, moduleName, null, null, null, Set.of(directs));
    }

    @Test
    void generatesOneGraphPerProjectWithTheConfigurationAndEndsACycle(@TempDir Path dir) throws IOException {
        // docs never gets the configuration, and it has no tree in the expected set.
        Project root = sampleProject(dir);
        GradleComponentGraphBuilder builder = new GradleComponentGraphBuilder(CONFIGURATION);
        // b's dependency on a closes the cycle, so the branch ends at b.
        Set<LibraryGraph> expected = Set.of(
                graph("root", null, "root", graph("a", CONFIGURATION, null, graph("b", CONFIGURATION, null))),
                graph("app", null, "app", graph("c", CONFIGURATION, null)));
        // The same set is expected whether the builder gets the root project or every project, and
        // with either flag value.
        assertEquals(expected, builder.generateGraphs(root, false));
        assertEquals(expected, builder.generateGraphs(root, true));
        assertEquals(expected, builder.generateGraphs(root.getAllprojects(), false));
        assertEquals(expected, builder.generateGraphs(root.getAllprojects(), true));
    }
}
