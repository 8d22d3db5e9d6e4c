package ble.reader

/** The library's one Bluetooth connection: one owner at a time, taken only while free. */
class ConnectionLock {
    private var holder: Any? = null

    @Synchronized
    fun tryAcquire(owner: Any): Boolean {
        if (holder != null) {
            return false
        }
        holder = owner
        return true
    }

    @Synchronized
    fun release(owner: Any) {
        if (holder === owner) {
            holder = null
        }
    }

    @Synchronized
    fun isHeldBy(owner: Any) = holder === owner
}

interface ConnectionLockProvider {
    fun connectionLock(): ConnectionLock
}
