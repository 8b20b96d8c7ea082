// Replacement for the org.yutils db entity base (can't be had here): only the self-typed base
// class that entity beans extend; no database behind it.
package org.yutils.db;

public abstract class BaseEntity<T extends BaseEntity<T>> {
}
