// Stand-in for greenDAO 1.3's IdentityScopeType under its obfuscated name.
package a.a.a;

public enum s {
    None, Session
}
