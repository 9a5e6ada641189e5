/**
 * 16.16 fixed-point arithmetic, with 65536 as 1.0. mul and div widen to long before shifting. sqrt
 * and the trig routines build on them, and sin and cos fold the angle into one quadrant and track
 * the sign before evaluating a polynomial.
 */
final class FixedMath
{
  // one degree in 16.16 fixed-point radians
  public static final int DEGREE = div(205887, toFixed(180));
  
  private static int toFixed(int val)
  {
    return val << 16;
  }
  
  /**
   * The 64-bit product carries 32 fraction bits, and shifting right 16 restores 16.16: 131072
   * (2.0) times 196608 (3.0) gives 393216 (6.0).
   */
  public static int mul(int a, int b)
  {
    long af = a;
    long bf = b;
    return (int)(af * bf >> 16);
  }
  
  /**
   * Shifting the dividend left 32 keeps the fraction bits: div(65536, 131072) is 2^48 / 2^17 =
   * 2^31, and the shift by 16 gives 32768 (0.5).
   */
  public static int div(int a, int b)
  {
    long af = a;
    long bf = b;
    return (int)((af << 32) / bf >> 16);
  }
  
  /**
   * Runs eight Newton steps from (val + 1.0) / 2. For 262144 (4.0) the guess goes 163840, then
   * 134348, and on toward 131072.
   */
  public static int sqrt(int val)
  {
    int s = val + 65536 >> 1;
    for (int i = 0; i < 8; i++) {
      s = s + div(val, s) >> 1;
    }
    return s;
  }
  
  public static int sin(int angle)
  {
    int sign = 1;
    if ((angle == 0) || (angle == 205887)) return 0;
    if ((angle > 102943) && (angle <= 205887)) {
      angle = 205887 - angle;
    } else if ((angle > 205887) && (angle <= 308830)) {
      angle -= 205887;
      sign = -1;
    } else if (angle > 308830) {
      angle = 411774 - angle;
      sign = -1;
    }
    int a2 = mul(angle, angle);
    int a3 = mul(a2, 498) - 10882;
    a3 = mul(a2, a3);
    a3 += 65536;
    a3 = mul(a3, angle);
    return sign * a3;
  }
  
  public static int cos(int angle)
  {
    if (angle == 102943) return 0;
    int sign = 1;
    if ((angle > 102943) && (angle <= 205887)) {
      angle = 205887 - angle;
      sign = -1;
    } else if ((angle > 102943) && (angle <= 308830)) {
      angle -= 205887;
      sign = -1;
    } else if (angle > 308830) {
      angle = 411774 - angle;
    }
    int a2 = mul(angle, angle);
    int a3 = mul(a2, 2328) - 32551;
    a3 = mul(a2, a3);
    a3 += 65536;
    a3 *= sign;
    return a3;
  }
  
  public static int acos(int x)
  {
    int sq = sqrt(65536 - x);
    int a = -1228;
    a = mul(a, x) + 4866;
    a = mul(a, x) - 13901;
    a = mul(a, x) + 102939;
    a = mul(sq, a);
    return a;
  }
  
  public static int asin(int x)
  {
    int sq = sqrt(65536 - x);
    int a = -1228;
    a = mul(a, x) + 4866;
    a = mul(a, x) - 13901;
    a = mul(a, x) + 102939;
    return 102943 - mul(sq, a);
  }
}
