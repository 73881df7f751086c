public final class Sprite
{

    public Sprite(int type, byte data[])
    {
        try
        {
            int idx = 0;
            // The first two bytes give the count big-endian, followed by one big-endian 16-bit
            // value per entry.
            this.data = new short[(data[idx++] & 0xff) << 8 | data[idx++] & 0xff];
            for(int i = 0; i < this.data.length; i++)
                this.data[i] = (short)((data[idx++] & 0xff) << 8 | data[idx++] & 0xff);

            // Slot 1 is overwritten with the supplied type, so the table must hold at least two
            // values.
            this.data[1] = (short)type;
        }
        catch(Exception e) { }
    }

    public Sprite(Sprite copy)
    {
        try{
        // Copies only the data; x and y start at zero.
        data = new short[copy.data.length];
        System.arraycopy(copy.data, 0, data, 0, data.length);
        } catch(Exception e) {}
    }

    public int x;
    public int y;
    public short data[];
}
