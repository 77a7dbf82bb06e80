/* Part of the stand-in backend (see StubServer): the routes of the kit screens. */
package stub.backend;

final class KitRoutes {
    private KitRoutes() {
    }

    static void register(StubServer s) {
    }
}
