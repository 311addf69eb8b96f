/*
 * Turns an opened accessory into a loopback TCP pair. Robolectric's ParcelFileDescriptor is kept,
 * but the file under it is switched to the descriptor of the phone's socket end, so the app's
 * reads and writes on the accessory travel to headUnitEnd. headUnitEnd is static and is replaced
 * at every open.
 */
package testing

import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowParcelFileDescriptor
import org.robolectric.shadows.ShadowUsbManager
import org.robolectric.util.ReflectionHelpers
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.channels.SocketChannel

/**
 * Robolectric's UsbManager, but an opened accessory is a two-way link as on a device (Robolectric's
 * is a plain file): its descriptor is one end of a loopback socket, [headUnitEnd] the other end.
 */
@Implements(UsbManager::class)
class ShadowAccessoryUsbManager : ShadowUsbManager() {
    @Implementation
    override fun openAccessory(accessory: UsbAccessory): ParcelFileDescriptor {
        val descriptor = super.openAccessory(accessory)
        val file = ReflectionHelpers.getField<RandomAccessFile>(Shadow.extract<ShadowParcelFileDescriptor>(descriptor), "file")
        // Port 0 takes any free port, with a backlog of one; use closes only the listening socket,
        // and both connected ends stay open.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val phone = SocketChannel.open(server.localSocketAddress)
            // Reads at the head-unit end throw after 5 s with no data.
            headUnitEnd = server.accept().apply { soTimeout = 5000 }
            // Closes the descriptor Robolectric opened, which the swap below would otherwise leave
            // open.
            FileInputStream(file.fd).close()
            // java.io offers no descriptor of a socket: the file takes the socket channel's
            ReflectionHelpers.setField(file, "fd", ReflectionHelpers.getField<FileDescriptor>(phone, "fd"))
        }
        return descriptor
    }

    companion object {
        @JvmField var headUnitEnd: Socket? = null
    }
}
