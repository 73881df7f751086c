public final class ShortTable
{

    public ShortTable(int offsetX, byte data[])
    {
        try
        {
            int idx = 0;
            // The first two bytes give the count big-endian, followed by one big-endian 16-bit
            // value per entry.
            values = new short[(data[idx++] & 0xff) << 8 | data[idx++] & 0xff];
            for(int i = 0; i < values.length; i++)
                values[i] = (short)((data[idx++] & 0xff) << 8 | data[idx++] & 0xff);

            // Slot 1 is overwritten with the supplied offset, so the table must hold at least two
            // values.
            values[1] = (short)offsetX;
        }
        catch(Exception e) { }
    }

    public ShortTable(ShortTable copy)
    {
        try{
        // Copies only the values; originX and originY start at zero.
        values = new short[copy.values.length];
        System.arraycopy(copy.values, 0, values, 0, values.length);
        } catch(Exception e) {}
    }

    public int originX;
    public int originY;
    public short values[];
}
