package com.ralvitix.sdk

/**
 * A library, where it was found, and the libraries it depends on, as a tree.
 */
data class LibraryGraph(
        val coords: Coords?,

        val filename: String?,

        val lineNumber: Int?,

        /**
         * The module under which this library was found.
         */
        val moduleName: String?,

        val sha1: String?,

        /**
         * A SHA256 hash of the archive file of this library.
         */
        val sha2: String?,

        val bytecodeHash: String?,

        /**
         * The libraries that this one depends on.
         */
        val directs: Set<LibraryGraph>) {

    /**
     * Builders with equal fields are equal, whatever their directs: a builder stands as a vertex of a graph and as a
     * key of a map while its directs are filled in.
     */
    data class Builder(
            private var coords: Coords? = null,
            private var filename: String? = null,
            private var lineNumber: Int? = null,
            private var moduleName: String? = null,
            private var sha1: String? = null,
            private var sha2: String? = null,
            private var bytecodeHash: String? = null) {
        /**
         * Declared outside the constructor, so equals, hashCode, copy and toString leave it out.
         * It keeps insertion order, and an equal graph added twice is kept once.
         */
        private val directs = LinkedHashSet<LibraryGraph>()

        /**
         * The constructor fields take part in hashCode, so change them only while the builder is
         * not a key of a map or a vertex of a graph.
         */
        fun withCoords(coords: Coords?) = apply { this.coords = coords }

        fun withFilename(filename: String?) = apply { this.filename = filename }

        fun withLineNumber(lineNumber: Int?) = apply { this.lineNumber = lineNumber }

        fun withModuleName(moduleName: String?) = apply { this.moduleName = moduleName }

        fun withSha1(sha1: String?) = apply { this.sha1 = sha1 }

        fun withSha2(sha2: String?) = apply { this.sha2 = sha2 }

        fun withBytecodeHash(bytecodeHash: String?) = apply { this.bytecodeHash = bytecodeHash }

        fun withDirect(direct: LibraryGraph) = apply { directs.add(direct) }

        /**
         * Adds to the directs already held rather than replacing them.
         */
        fun withDirects(directs: Set<LibraryGraph>) = apply { this.directs.addAll(directs) }

        /**
         * toSet gives the graph its own set, so later withDirect calls don't reach a graph already
         * built. Equality of graphs takes in their directs, all the way down.
         */
        fun build() = LibraryGraph(coords, filename, lineNumber, moduleName, sha1, sha2, bytecodeHash, directs.toSet())
    }
}
