/* Part of the stand-in backend (see StubServer): the routes of the me screens. */
package stub.backend;

final class MeRoutes {
    private MeRoutes() {
    }

    static void register(StubServer s) {
    }
}
