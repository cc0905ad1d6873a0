package com.ralvitix.sdk

import org.jgrapht.graph.DefaultEdge

/**
 * An edge of a [DepGraph], from a library to one of its dependencies.
 */
class Edge : DefaultEdge()
