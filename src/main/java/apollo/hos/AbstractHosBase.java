/*
 * Empty abstract base class that declares no fields or methods.
 */
package apollo.hos;

public abstract class AbstractHosBase {
}
