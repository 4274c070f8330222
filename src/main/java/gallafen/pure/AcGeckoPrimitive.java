/*
 * Declares no members, so classes can use it only as a marker type to implement or test against.
 */
package gallafen.pure;

public interface AcGeckoPrimitive {
}
