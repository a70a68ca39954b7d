package unnamed;

public final class ByteReader
{
  public static int readBigEndian(byte[] src, int offset, int len)
  {
    int result = 0;
    
    for(int i = len - 1; i >= 0; --i)
      if (i == len - 1) {
          result = result << 8 | src[i + offset];
      }
      else
      {
        result = result << 8 | 0xFF & src[i + offset];
      }

    return result;
  }
}
