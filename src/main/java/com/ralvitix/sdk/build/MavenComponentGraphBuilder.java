/*
 * Converts a Maven dependency tree, starting from its root DependencyNode, into a LibraryGraph,
 * with each node's coordinates and scope taken from its artifact. An optional ArtifactFilter
 * prunes nodes. An excluded direct dependency becomes an "<undefined>" placeholder, but only when
 * something below it is kept. An excluded transitive dependency is replaced by its own kept
 * descendants. As in the Gradle builder, there are two outputs: nested builders collected into
 * sets, or a LibraryJGraphT that a counting walk fills in. A null node anywhere in the tree aborts
 * the build with MojoExecutionException.
 */
package com.ralvitix.sdk.build;

import com.ralvitix.sdk.CoordinateType;
import com.ralvitix.sdk.Coords;
import com.ralvitix.sdk.LibraryGraph;
import com.ralvitix.sdk.LibraryJGraphT;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.resolver.filter.ArtifactFilter;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.shared.dependency.graph.DependencyNode;

@Immutable
public class MavenComponentGraphBuilder {

    /**
     * A null filter makes every artifact pass, so the full tree is converted.
     */
    public LibraryGraph buildGraph(DependencyNode node, String relativePathToPom) throws MojoExecutionException {
        return buildGraph(node, relativePathToPom, null);
    }

    public LibraryGraph buildGraph(DependencyNode node, String relativePathToPom, @Nullable ArtifactFilter filter) throws MojoExecutionException {
        if (node == null) {
            throw new MojoExecutionException("Maven unexpectedly found a null dependency graph node");
        }

        // The root is always converted from its own artifact, even when the filter would exclude
        // it; only its children are tested, and they start with isDirect true.
        return convertToLibraryGraphBuilder(node, relativePathToPom)
                .withDirects(buildGraphRecursively(node.getChildren(), relativePathToPom, filter, true))
                .build();
    }

    /**
     * Filtered-out direct dependencies are kept as undefined nodes when they have included
     * descendants; filtered-out transitive dependencies are replaced by their children.
     */
    private Set<LibraryGraph> buildGraphRecursively(Collection<DependencyNode> nodes, String relativePathToPom, @Nullable ArtifactFilter filter, boolean isDirect) throws MojoExecutionException {
        Set<LibraryGraph> result = new HashSet<>();
        // A null child list counts as having no children.
        if (nodes == null) {
            return result;
        }
        for (DependencyNode currentNode : nodes) {
            if (currentNode == null) {
                throw new MojoExecutionException("Maven unexpectedly found a null dependency graph node");
            }
            Artifact nodeArtifact = currentNode.getArtifact();
            List<DependencyNode> children = currentNode.getChildren();
            // Example: a direct A is excluded, its child B is included and B's child C is
            // excluded. The result is an undefined node with A's scope whose only child is B, and
            // C's kept children hang straight under B. If nothing below A is kept, A leaves no
            // trace.
            if (filter != null && !filter.include(nodeArtifact)) {
                if (isDirect) {
                    Set<LibraryGraph> childrenLibraryGraphs = buildGraphRecursively(children, relativePathToPom, filter, false);
                    if (!childrenLibraryGraphs.isEmpty()) {
                        result.add(
                                createUndefinedGraphBuilder(currentNode, relativePathToPom)
                                        .withDirects(childrenLibraryGraphs)
                                        .build()
                        );
                    }
                } else {
                    result.addAll(buildGraphRecursively(children, relativePathToPom, filter, false));
                }
            } else {
                result.add(
                        convertToLibraryGraphBuilder(currentNode, relativePathToPom)
                                .withDirects(buildGraphRecursively(children, relativePathToPom, filter, false))
                                .build()
                );
            }
        }
        return result;
    }

    public LibraryGraph buildGraphWithJGraphT(DependencyNode node, String relativePathToPom) throws MojoExecutionException {
        return buildGraphWithJGraphT(node, relativePathToPom, null);
    }

    public LibraryGraph buildGraphWithJGraphT(DependencyNode node, String relativePathToPom, @Nullable ArtifactFilter filter) throws MojoExecutionException {
        if (node == null) {
            throw new MojoExecutionException("Maven unexpectedly found a null dependency graph node");
        }

        // The root builder becomes graph.root(). Every node that is kept is linked under it
        // through dependsOn while buildJGraphT walks the tree.
        LibraryJGraphT graph = new LibraryJGraphT(convertToLibraryGraphBuilder(node, relativePathToPom));
        // The node count that buildJGraphT returns is not used here; inside the walk it only
        // decides whether an undefined placeholder is linked.
        buildJGraphT(graph, graph.root(), node.getChildren(), relativePathToPom, filter, true);
        return graph.toLibraryGraph();
    }

    /**
     * Same traversal as buildGraphRecursively, returns graphSize.
     * - graphSize = 0 if graph is empty
     * - otherwise, graphSize = number of nodes.
     */
    private long buildJGraphT(LibraryJGraphT graph, LibraryGraph.Builder parent, Collection<DependencyNode> nodes, String filename, @Nullable ArtifactFilter filter, boolean isDirect) throws MojoExecutionException {
        long graphSize = 0;

        if (nodes == null) {
            return graphSize;
        }

        for (DependencyNode currentNode : nodes) {
            if (currentNode == null) {
                throw new MojoExecutionException("Maven unexpectedly found a null dependency graph node");
            }

            Artifact nodeArtifact = currentNode.getArtifact();
            List<DependencyNode> children = currentNode.getChildren();

            if (filter != null && !filter.include(nodeArtifact)) {
                if (isDirect) {
                    // The placeholder acts as the parent while its children are walked, so they
                    // are linked to it first. The placeholder itself is linked to parent
                    // afterwards, and only if at least one node below it was counted. Example: two
                    // kept leaves below it give a childrenGraphSize of 2, so graphSize grows by 3.
                    LibraryGraph.Builder builder = createUndefinedGraphBuilder(currentNode, filename);
                    long childrenGraphSize =
                            buildJGraphT(graph, builder, children, filename, filter, false);

                    if (childrenGraphSize > 0) {
                        boolean added = graph.dependsOn(parent, builder);
                        // The assert only runs when JVM assertions are enabled; otherwise a false
                        // result from dependsOn is ignored and the size is still counted.
                        assert added;
                        graphSize = graphSize + childrenGraphSize + 1;
                    }
                } else {
                    // An excluded transitive node adds nothing itself; its children are linked to
                    // the current parent, and their count is passed up.
                    graphSize = graphSize + buildJGraphT(graph, parent, children, filename, filter, false);
                }
            } else {
                LibraryGraph.Builder builder = convertToLibraryGraphBuilder(currentNode, filename);
                // The node is counted before dependsOn is called, so it adds 1 even when the link
                // is refused and its children are not walked.
                graphSize = graphSize + 1; /* count itself */

                /* add to the graph if it doesn't create a cycle,
                 * else skip it (so that it doesn't go down any path) */
                if (graph.dependsOn(parent, builder)) {
                    graphSize =
                            graphSize + buildJGraphT(graph, builder, children, filename, filter, false);
                }
            }
        }

        return graphSize;
    }

    /**
     * Stands in for a direct dependency that the filter excluded. Group, artifact and version are
     * replaced with "<undefined>", but the artifact's scope is kept.
     */
    private LibraryGraph.Builder createUndefinedGraphBuilder(DependencyNode node, String filename) {
        Artifact nodeArtifact = node.getArtifact();
        Coords coords = new Coords.Builder()
                .withCoordinateType(CoordinateType.MAVEN)
                .withCoordinates("<undefined>", "<undefined>")
                .withVersion("<undefined>")
                .withScope(nodeArtifact.getScope())
                .build();

        return new LibraryGraph.Builder()
                .withCoords(coords)
                .withFilename(filename);
    }

    /**
     * Copies group id, artifact id, version and scope straight from the node's artifact. Every
     * node, the root included, gets the same filename.
     */
    private LibraryGraph.Builder convertToLibraryGraphBuilder(DependencyNode node, String filename) {
        Artifact nodeArtifact = node.getArtifact();
        Coords nodeArtifactCoords = new Coords.Builder()
                .withCoordinateType(CoordinateType.MAVEN)
                .withCoordinates(nodeArtifact.getGroupId(), nodeArtifact.getArtifactId())
                .withVersion(nodeArtifact.getVersion())
                .withScope(nodeArtifact.getScope())
                .build();

        return new LibraryGraph.Builder()
                .withCoords(nodeArtifactCoords)
                .withFilename(filename);
    }
}
