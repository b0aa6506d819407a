package app.inflater

/** Any object whose field is set by reflection. */
typealias Reflected = Any
