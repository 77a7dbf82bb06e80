/* Part of the stand-in backend (see StubServer): the routes of the medical screens. */
package stub.backend;

final class MedicalRoutes {
    private MedicalRoutes() {
    }

    static void register(StubServer s) {
    }
}
