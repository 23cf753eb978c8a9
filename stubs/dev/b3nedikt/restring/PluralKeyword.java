// Stand-in for Restring 4.x (dev.b3nedikt.restring, not on Maven Central): the plural keywords a
// quantity string is keyed by.
package dev.b3nedikt.restring;

public enum PluralKeyword {
    ZERO, ONE, TWO, FEW, MANY, OTHER
}
