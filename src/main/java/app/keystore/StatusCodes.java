package app.keystore;

public interface StatusCodes {

  public static final short STATUS_1 = (short) 0x9000;

  public static final short STATUS_2 = (short) 0x6100;

  public static final short STATUS_3 = (short) 0x6700;

  public static final short STATUS_4 = (short) 0x6982;
  public static final short STATUS_5 = (short) 0x6983;
  public static final short STATUS_6 = (short) 0x6984;
  public static final short STATUS_7 = (short) 0x6985;
  public static final short STATUS_8 = (short) 0x6986;
  public static final short STATUS_9 = (short) 0x6999;

  public static final short STATUS_10 = (short) 0x6A80;
  public static final short STATUS_11 = (short) 0x6A81;
  public static final short STATUS_12 = (short) 0x6A82;
  public static final short STATUS_13 = (short) 0x6A83;
  public static final short STATUS_14 = (short) 0x6A86;
  public static final short STATUS_15 = (short) 0x6B00;
  public static final short STATUS_16 = (short) 0x6C00;
  public static final short STATUS_17 = (short) 0x6D00;
  public static final short STATUS_18 = (short) 0x6E00;
  public static final short STATUS_19 = (short) 0x6F00;

  public static final short STATUS_20 = (short) 0x6A84;
  public static final short STATUS_21 = (short) 0x6881;
  public static final short STATUS_22 = (short) 0x6882;
  public static final short STATUS_23 = (short) 0x6200;

  public static final byte LENGTH_1 = (byte) 0x00;

  public static final byte LENGTH_2 = (byte) 0x01;

  public static final byte LENGTH_3 = (byte) 0x02;

  public static final byte LENGTH_4 = (byte) 0x03;

  public static final byte LENGTH_5 = (byte) 0x04;

  public static final byte LENGTH_6 = (byte) 0x05;

  public static final byte LENGTH_7 = (byte) 0x00;

  public static final byte LENGTH_8 = (byte) 0xa4;

  public static final byte LENGTH_9 = (byte) 0x82;

}
