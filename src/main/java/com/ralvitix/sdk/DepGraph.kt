package com.ralvitix.sdk

import org.jgrapht.Graph

/**
 * A dependency graph, with root [LibraryEvidence], and edges from library A to its dependencies.
 */
interface DepGraph {
    /**
     * Adds an empty library to the dependency graph. [countLibraries] will increase, but no edges will be added.
     */
    fun addLibrary(library: LibraryEvidence)

    /**
     * Registers that the library [from] depends on the library [to].
     */
    fun addDependency(from: LibraryEvidence, to: LibraryEvidence)

    /**
     * @return The total count of libraries in the dependency graph, including the top level library.
     */
    fun countLibraries(): Int

    /**
     * The libraries that the given library depends on.
     */
    fun dependenciesOf(library: LibraryEvidence): List<LibraryEvidence>

    /**
     * The libraries that appear at the top level as dependencies of the root library.
     */
    val directs: List<LibraryEvidence>

    /**
     * Converts to [LibraryGraph] for necessary backwards compatibility. Use sparingly.
     */
    fun toLibraryGraph(): LibraryGraph

    /**
     * Returns a JGraphT view that includes the root, with edges from the root to each of
     * [directs].
     */
    fun toGraph(): Graph<LibraryEvidence, Edge>

    companion object {
        // Every graph starts with only the root; the root never counts as a stored vertex, so
        // [countLibraries] starts at 1.
        fun create(root: LibraryEvidence): DepGraph {
            return DepGraphImpl(root)
        }
    }
}
