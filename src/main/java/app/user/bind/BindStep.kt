/*
 * Steps of the phone bind flow; sendCode maps SURE_BIND_CODE to use 3 and every other step to 1.
 */
package app.user.bind

enum class BindStep {
    INPUT_PHONE,
    SURE_CODE,
    BIND_PHONE,
    SURE_BIND_CODE
}
