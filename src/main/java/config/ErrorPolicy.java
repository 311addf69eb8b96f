/*
 * Names two ways of handling an error: discard it or recover from it.
 */
package config;

public enum ErrorPolicy {
    OnErrorDiscard, OnErrorRecover
}
