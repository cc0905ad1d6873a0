package com.ralvitix.sdk

/**
 * The kind of coordinates that a [Coords] holds.
 */
enum class CoordinateType {
    /**
     * Maven coordinates: coordinate1 is the group id, coordinate2 the artifact id.
     */
    MAVEN
}
