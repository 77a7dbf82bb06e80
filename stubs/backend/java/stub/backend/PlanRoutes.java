/* Part of the stand-in backend (see StubServer): the routes of the plan screens. */
package stub.backend;

final class PlanRoutes {
    private PlanRoutes() {
    }

    static void register(StubServer s) {
    }
}
