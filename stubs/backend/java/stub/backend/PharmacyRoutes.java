/* Part of the stand-in backend (see StubServer): the routes of the pharmacy screens. */
package stub.backend;

final class PharmacyRoutes {
    private PharmacyRoutes() {
    }

    static void register(StubServer s) {
    }
}
