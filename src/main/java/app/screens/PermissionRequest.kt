package app.screens

/**
 * One card of the required-permissions screen (PermissionScreenUI.kt): its type, whether it is
 * required, and the runtime permission strings merged into it.
 */
class PermissionRequest(val type: PermissionType, val required: Boolean) {
    val permissions: MutableList<String> = mutableListOf()

    fun addPermission(permission: String) {
        permissions.add(permission)
    }
}
