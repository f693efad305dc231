package math;

import java.math.BigInteger;

public class BigIntMath {

    public static final BigInteger TWO = new BigInteger("2");

    // even values map to input / 2, odd values to -(input / 2) - 1
    public static BigInteger divideByTwo(BigInteger input) {
        // Examples: 6 gives 3, and 5 gives -(5/2)-1 = -3.
        if (input.testBit(0))
            return input.divide(TWO).negate().subtract(BigInteger.ONE);

        return input.divide(TWO);
    }
}
