package com.ralvitix.sdk

import org.jgrapht.Graph
import org.jgrapht.Graphs
import org.jgrapht.graph.DirectedAcyclicGraph

/**
 * A dependency graph, with root [root], and edges from library A to its dependencies (i.e. A depends on B, C, and D would be A->B, A->C, A->D).
 * The root itself is not stored in [graph]; its direct dependencies are kept separately in [directs].
 */
data class DepGraphImpl(val root: LibraryEvidence) : DepGraph {
    val graph: Graph<LibraryEvidence, Edge> = DirectedAcyclicGraph(Edge::class.java)

    override fun addLibrary(library: LibraryEvidence) {
        // The root is kept out of the stored graph, so adding it again leaves [countLibraries]
        // unchanged.
        if (library != root) graph.addVertex(library)
    }

    override fun addDependency(from: LibraryEvidence, to: LibraryEvidence) {
        addLibrary(to)
        if (from == root) {
            // Duplicate directs are skipped, and a root-to-root edge is never recorded.
            if (!directs.contains(to) && to != root) {
                directs.add(to)
            }
        } else {
            addLibrary(from)
            // DirectedAcyclicGraph rejects a cycle-forming edge with IllegalArgumentException; it
            // is dropped silently, so addDependency never fails on a cycle.
            try {
                graph.addEdge(from, to)
            } catch (e: IllegalArgumentException) {
                // Such an edge would create a cycle, so we ignore it.
            }
        }
    }

    override val directs: MutableList<LibraryEvidence> = mutableListOf()

    @Deprecated("only here for interop with legacy code")
    override fun toLibraryGraph(): LibraryGraph {
        // Each vertex is a new builder; equal evidence must give equal builders for edges to share
        // vertices.
        with(LibraryJGraphT(root.toLibraryGraphVertex())) {
            directs.forEach {
                dependsOn(root.toLibraryGraphVertex(), it.toLibraryGraphVertex())
            }
            this@DepGraphImpl.graph.edgeSet().forEach { e ->
                dependsOn(this@DepGraphImpl.graph.getEdgeSource(e).toLibraryGraphVertex(), this@DepGraphImpl.graph.getEdgeTarget(e).toLibraryGraphVertex())
            }
            return toLibraryGraph()
        }
    }

    override fun toGraph(): Graph<LibraryEvidence, Edge> {
        // Builds a fresh graph, so edits to the result never change this one.
        val r = DirectedAcyclicGraph<LibraryEvidence, Edge>(Edge::class.java)
        Graphs.addGraph(r, graph)
        r.addVertex(root)
        // The root is absent from graph, so these edges cannot form a cycle unless a direct
        // reaches back to the root.
        directs.forEach { r.addEdge(root, it) }
        return r
    }

    override fun countLibraries(): Int {
        // The root is not a vertex of graph, so it is added here; with two dependencies this
        // returns 3.
        return 1 + graph.vertexSet().size
    }

    override fun dependenciesOf(library: LibraryEvidence): List<LibraryEvidence> {
        // The root has no outgoing edges in graph, so its dependencies come from directs.
        return if (library == root) directs else graph.outgoingEdgesOf(library).map { graph.getEdgeTarget(it) }
    }
}
