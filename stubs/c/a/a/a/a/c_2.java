// Stand-in for an obfuscated library type (stubs/): the editor declares a field and a parameter of
// it and never creates one.
package c.a.a.a.a;

public class c_2 {
}
