// Stand-in for Play services' Auth under its obfuscated name: k is GoogleAuth.SIGN_IN_API.
package unnamed;

public class avl {
    public static final GoogleAuth k = GoogleAuth.SIGN_IN_API;
}
