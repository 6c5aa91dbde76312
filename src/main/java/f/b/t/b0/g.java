/*
 * Declares an empty public class with no fields or methods.
 */
package f.b.t.b0;

public class g {}
