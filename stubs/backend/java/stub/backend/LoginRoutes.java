/* Part of the stand-in backend (see StubServer): the routes of the login screens. */
package stub.backend;

final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(StubServer s) {
    }
}
