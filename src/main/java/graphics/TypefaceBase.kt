/*
 * Declares an open, memberless class that other types can extend.
 */
package graphics

public open class TypefaceBase
