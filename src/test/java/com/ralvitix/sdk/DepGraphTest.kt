/*
 * Checks two graph types against the same cycle rule. DepGraph is fed LibraryEvidence and
 * LibraryJGraphT is fed LibraryGraph.Builder vertices. Each refuses an edge that would close a
 * cycle and renders a LibraryGraph tree in which a shared dependency is repeated under every
 * parent.
 */
package com.ralvitix.sdk

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DepGraphTest {
    /**
     * Every test library shares group g and version 1 with no scope, so the name alone tells them
     * apart.
     */
    private fun coords(name: String) = Coords(CoordinateType.MAVEN, "g", name, "1", null)

    private fun tree(name: String, vararg directs: LibraryGraph, sha2: String? = null) =
            LibraryGraph(coords(name), null, null, null, null, sha2, null, directs.toSet())

    @Test
    fun buildsQueriesAndConvertsAGraph() {
        val root = LibraryEvidence(coords("root"))
        val a = LibraryEvidence(coords("a"))
        val b = LibraryEvidence(coords("b"))
        val c = LibraryEvidence(coords("c"), sha256 = "c256")
        val graph = DepGraph.create(root)
        graph.addDependency(root, a)
        graph.addDependency(root, b)
        graph.addDependency(a, c)
        graph.addDependency(b, c)
        graph.addDependency(c, a) // would close a cycle
        graph.addDependency(root, a)
        graph.addDependency(root, root)

        // Seven calls leave four libraries and four edges: c to a is refused, and the second root
        // to a and root to itself add nothing.
        assertEquals(4, graph.countLibraries())
        // Lists compare in order, so directs are expected in the order in which root's
        // dependencies were added.
        assertEquals(listOf(a, b), graph.directs)
        assertEquals(listOf(a, b), graph.dependenciesOf(root))
        assertEquals(listOf(c), graph.dependenciesOf(b))
        assertEquals(emptyList<LibraryEvidence>(), graph.dependenciesOf(c))

        val jgraph = graph.toGraph()
        assertEquals(setOf(root, a, b, c), jgraph.vertexSet())
        assertEquals(setOf(root to a, root to b, a to c, b to c),
                jgraph.edgeSet().map { jgraph.getEdgeSource(it) to jgraph.getEdgeTarget(it) }.toSet())

        val shared = tree("c", sha2 = "c256")
        @Suppress("DEPRECATION")
        assertEquals(tree("root", tree("a", shared), tree("b", shared)), graph.toLibraryGraph())
    }

    @Test
    fun dependsOnRefusesAnEdgeThatClosesACycle() {
        val a = LibraryGraph.Builder().withCoords(coords("a"))
        val b = LibraryGraph.Builder().withCoords(coords("b"))
        val graph = LibraryJGraphT(a)
        assertTrue(graph.dependsOn(a, b))
        // A fresh builder with b's fields equals b, so it names the same vertex, and b to a would
        // close the loop a to b to a.
        assertFalse(graph.dependsOn(LibraryGraph.Builder().withCoords(coords("b")), a))
        assertEquals(tree("a", tree("b")), graph.toLibraryGraph())
    }
}
