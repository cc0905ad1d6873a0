/*
 * Collects library dependency edges in a directed acyclic graph of builders rooted at a fixed
 * vertex, then turns it into nested LibraryGraph values. Callers add edges with dependsOn, then
 * call toLibraryGraph, which builds each vertex's children first and memoizes every finished
 * vertex.
 */
package com.ralvitix.sdk

import org.jgrapht.graph.DefaultEdge
import org.jgrapht.graph.DirectedAcyclicGraph

class LibraryJGraphT(private val rootVertex: LibraryGraph.Builder) {
    val graph: DirectedAcyclicGraph<LibraryGraph.Builder, DefaultEdge> = DirectedAcyclicGraph(DefaultEdge::class.java)
    /**
     * Entries are never invalidated, so a vertex converted before later dependsOn calls keeps its
     * old children; a shared dependency reuses one LibraryGraph.
     */
    private val libraryCache = HashMap<LibraryGraph.Builder, LibraryGraph>()
    init {
        graph.addVertex(rootVertex)
    }

    fun root(): LibraryGraph.Builder {
        return rootVertex
    }

    fun childrenOf(vertex: LibraryGraph.Builder): Set<LibraryGraph.Builder> {
        return graph.outgoingEdgesOf(vertex).map { graph.getEdgeTarget(it) }.toSet()
    }

    /**
     * @return True if the edge was added, false if it would induce a cycle.
     */
    fun dependsOn(fromVertex: LibraryGraph.Builder, toVertex: LibraryGraph.Builder): Boolean {
        graph.addVertex(fromVertex)
        graph.addVertex(toVertex)
        try {
            graph.addEdge(fromVertex, toVertex)
            return true
        } catch (e: IllegalArgumentException) {
            // Only the cycle rejection becomes false; any other IllegalArgumentException is
            // rethrown.
            if (e.message == "Edge would induce a cycle") return false
            throw e
        }
    }

    fun toLibraryGraph(): LibraryGraph {
        return toLibraryGraph(root())
    }

    fun toLibraryGraph(vertex: LibraryGraph.Builder): LibraryGraph {
        return toLibraryGraphs(setOf(vertex)).first()
    }

    fun toLibraryGraphs(vararg vertices: LibraryGraph.Builder): Set<LibraryGraph> {
        return toLibraryGraphs(vertices.toSet())
    }

    fun toLibraryGraphs(vertices: Set<LibraryGraph.Builder>): Set<LibraryGraph> {
        val libraryGraphs = LinkedHashSet<LibraryGraph>()
        for (direct in vertices) {
            val cachedLibrary = libraryCache[direct]
            if (cachedLibrary != null) {
                libraryGraphs.add(cachedLibrary)
                continue
            }

            val dependencies = childrenOf(direct)
            // Recursion ends at leaves with no outgoing edges, and cannot loop because dependsOn
            // never adds a cycle.
            val libraryGraph = direct.withDirects(toLibraryGraphs(dependencies)).build()
            libraryCache[direct] = libraryGraph
            libraryGraphs.add(libraryGraph)
        }
        return libraryGraphs
    }
}
