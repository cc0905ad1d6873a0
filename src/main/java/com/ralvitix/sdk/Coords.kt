package com.ralvitix.sdk

/**
 * The coordinates of a library: for [CoordinateType.MAVEN], [coordinate1] is the group id and [coordinate2] the
 * artifact id.
 */
data class Coords(
        val coordinateType: CoordinateType?,

        val coordinate1: String?,

        val coordinate2: String?,

        val version: String?,

        /**
         * The scope or configuration under which the library is used.
         */
        val scope: String?) {

    /**
     * Every field starts null and build() checks nothing, so a field never set is null in the
     * Coords. Later calls on this builder don't change a Coords already built, since its fields
     * are vals.
     */
    class Builder {
        private var coordinateType: CoordinateType? = null
        private var coordinate1: String? = null
        private var coordinate2: String? = null
        private var version: String? = null
        private var scope: String? = null

        fun withCoordinateType(coordinateType: CoordinateType?) = apply { this.coordinateType = coordinateType }

        fun withCoordinate1(coordinate1: String?) = apply { this.coordinate1 = coordinate1 }

        fun withCoordinate2(coordinate2: String?) = apply { this.coordinate2 = coordinate2 }

        /**
         * Sets coordinate1 and then coordinate2 on this same builder.
         */
        fun withCoordinates(coordinate1: String?, coordinate2: String?) = withCoordinate1(coordinate1).withCoordinate2(coordinate2)

        fun withVersion(version: String?) = apply { this.version = version }

        fun withScope(scope: String?) = apply { this.scope = scope }

        fun build() = Coords(coordinateType, coordinate1, coordinate2, version, scope)
    }
}
