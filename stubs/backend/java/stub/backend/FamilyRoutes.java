/* Part of the stand-in backend (see StubServer): the routes of the family screens. */
package stub.backend;

final class FamilyRoutes {
    private FamilyRoutes() {
    }

    static void register(StubServer s) {
    }
}
