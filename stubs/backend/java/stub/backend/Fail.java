/* Part of the stand-in backend (see StubServer): a reply with a code other than "200" and its error text. */
package stub.backend;

public final class Fail extends RuntimeException {
    final String code;

    public Fail(String code, String message) {
        super(message);
        this.code = code;
    }

    /** The code the app shows as an error: "500" with the text. */
    public Fail(String message) {
        this("500", message);
    }
}
