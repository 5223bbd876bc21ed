// The game's resource archive: the entries packed in the MIDlet jar.
public final class ResourceArchive
{
    public int sizeOf(String name)
    {
        byte[] data = DataStore.readBytes("/" + name);
        return data == null ? 0 : data.length;
    }
}
