package setting

/**
 * The actions of the connection information panel (ConnectionInfoActions), handled by
 * ui/setting/ConnectionInformationFragment.
 */
enum class ConnectionAction {
    ConnectionErrors,
    QRScan,
    Certificates,
    ResetConfig
}
