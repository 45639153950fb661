package lkds.alib;

public final class RootA
{
  // Преобразование номера состояния в код (как EventA.ConvNum)
  public static int ConvNum(int nBit)
  {
    return new EventA().ConvNum(nBit);
  }
}
