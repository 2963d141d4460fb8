/*
 * Holds a fixed table of integer data: several hundred small int index constants followed by int
 * arrays of large id values, with no methods and no state that changes after class loading. Every
 * index constant is a static final int with a literal initialiser, so it is a compile-time
 * constant that javac copies into each class that reads it. The arrays are built once in the
 * class's static initialiser, and all readers share those same array objects. Nothing in this
 * class ties a given index constant to a given array, so callers must keep that pairing; an index
 * only reads a valid slot when it is below the length of the array it is used with.
 */
package app.resources;

/** Styleable attribute indices and the attribute id arrays they index into. */
public final class ResourceIdTable {
   /**
    * Index constants run from here through attrLowerZ9. Each holds a value from 0 to 73, and
    * nothing here checks range. After any value changes, every class that reads it must be
    * recompiled, because compiled callers keep the number that was inlined when they were built.
    */
   public static final int attrA0 = 7;
   /**
    * attrA1 and attrA8 both hold 30, so the value alone cannot show which constant produced it. A
    * switch that uses both as case labels will not compile, because Java rejects duplicate case
    * labels.
    */
   public static final int attrA1 = 30;
   public static final int attrA3 = 1;
   public static final int attrA4 = 6;
   /**
    * attrA5 is 0, as are attrD5, attrG, attrG7, attrH5 and others. Zero addresses the first slot
    * of whatever array it is used with, so even an empty array throws on it.
    */
   public static final int attrA5 = 0;
   public static final int attrA6 = 19;
   public static final int attrA7 = 22;
   public static final int attrA8 = 30;
   public static final int attrA9 = 4;
   /**
    * Each B constant is one higher than the A constant with the same suffix: attrB0 = 7 + 1 = 8,
    * attrB1 = 31, attrB3 = 2, attrB9 = 5. The next few letters keep stepping by one in the same
    * way, but later letters break the pattern, so the next value must be read from the code rather
    * than counted.
    */
   public static final int attrB0 = 8;
   public static final int attrB1 = 31;
   public static final int attrB3 = 2;
   public static final int attrB4 = 7;
   public static final int attrB6 = 20;
   public static final int attrB7 = 23;
   public static final int attrB8 = 31;
   public static final int attrB9 = 5;
   /**
    * Within the suffix-1 and suffix-8 runs the two values stay equal from A through H: attrC1 =
    * attrC8 = 32 and so on. This holds up to attrH1 = attrH8 = 37, and the two runs split at I.
    */
   public static final int attrC0 = 9;
   public static final int attrC1 = 32;
   public static final int attrC3 = 3;
   public static final int attrC4 = 8;
   public static final int attrC6 = 21;
   public static final int attrC7 = 24;
   public static final int attrC8 = 32;
   public static final int attrC9 = 6;
   public static final int attrD0 = 10;
   public static final int attrD1 = 33;
   public static final int attrD3 = 4;
   public static final int attrD4 = 9;
   public static final int attrD5 = 0;
   public static final int attrD6 = 22;
   public static final int attrD7 = 25;
   public static final int attrD8 = 33;
   public static final int attrD9 = 7;
   public static final int attrE0 = 11;
   public static final int attrE1 = 34;
   public static final int attrE3 = 5;
   public static final int attrE4 = 10;
   public static final int attrE6 = 23;
   public static final int attrE7 = 26;
   public static final int attrE8 = 34;
   /**
    * Letter F has no suffix-4, suffix-7 or suffix-9 constant. Skipping one letter in a run
    * therefore does not mean that a number is missing.
    */
   public static final int attrF0 = 12;
   public static final int attrF1 = 35;
   public static final int attrF3 = 6;
   public static final int attrF6 = 24;
   public static final int attrF8 = 35;
   /**
    * The constants with no digit suffix, from attrG = 0 to attrZ = 19, run without a gap at one
    * step per letter. Worked: attrZ minus attrG is 19, giving twenty consecutive slots.
    */
   public static final int attrG = 0;
   public static final int attrG0 = 13;
   public static final int attrG1 = 36;
   public static final int attrG3 = 7;
   /**
    * The suffix-7 values count up from attrA7 = 22 to attrE7 = 26, then restart here at 0 and
    * climb to attrQ7 = 10. They skip to attrR7 = 12 and attrS7 = 14, and restart at 0 again at
    * attrU7 and at attrW7.
    */
   public static final int attrG7 = 0;
   public static final int attrG8 = 36;
   public static final int attrH = 1;
   public static final int attrH0 = 14;
   public static final int attrH1 = 37;
   public static final int attrH3 = 8;
   public static final int attrH5 = 0;
   public static final int attrH7 = 1;
   public static final int attrH8 = 37;
   public static final int attrI = 2;
   public static final int attrI0 = 15;
   /**
    * attrI1 is 39 while attrI8 is 38. This is where the suffix-1 and suffix-8 runs that matched
    * through H start to differ, so the two cannot stand in for each other from here on. No
    * suffix-1 constant holds 38.
    */
   public static final int attrI1 = 39;
   public static final int attrI3 = 9;
   public static final int attrI4 = 0;
   public static final int attrI5 = 1;
   public static final int attrI6 = 0;
   public static final int attrI7 = 2;
   public static final int attrI8 = 38;
   public static final int attrJ = 3;
   public static final int attrJ0 = 16;
   public static final int attrJ1 = 40;
   public static final int attrJ3 = 10;
   public static final int attrJ4 = 1;
   public static final int attrJ5 = 2;
   public static final int attrJ6 = 1;
   public static final int attrJ7 = 3;
   public static final int attrJ8 = 39;
   public static final int attrK = 4;
   public static final int attrK0 = 17;
   public static final int attrK1 = 41;
   public static final int attrK3 = 11;
   public static final int attrK5 = 3;
   public static final int attrK6 = 2;
   public static final int attrK7 = 4;
   public static final int attrK8 = 40;
   public static final int attrL = 5;
   public static final int attrL0 = 18;
   public static final int attrL3 = 12;
   public static final int attrL4 = 0;
   public static final int attrL5 = 4;
   public static final int attrL6 = 3;
   public static final int attrL7 = 5;
   public static final int attrL8 = 41;
   public static final int attrM = 6;
   public static final int attrM0 = 19;
   /**
    * The suffix-2 constants start here at 0, and the run restarts at 0 for attrQ2 and attrV2 and
    * again for attrLowerX2. The same number, such as 1, can therefore appear in several letters of
    * this run.
    */
   public static final int attrM2 = 0;
   public static final int attrM3 = 13;
   public static final int attrM4 = 1;
   public static final int attrM5 = 5;
   public static final int attrM6 = 4;
   public static final int attrM7 = 6;
   public static final int attrM8 = 42;
   public static final int attrN = 7;
   public static final int attrN0 = 20;
   /**
    * attrN1, attrR1, attrU1 and attrY1 are all 0. Each of these restarts the suffix-1 count, after
    * which it climbs by one per letter (attrO1 = 1, attrP1 = 2, attrS1 = 1).
    */
   public static final int attrN1 = 0;
   public static final int attrN2 = 1;
   public static final int attrN3 = 14;
   public static final int attrN5 = 6;
   public static final int attrN6 = 5;
   public static final int attrN7 = 7;
   public static final int attrN8 = 43;
   public static final int attrO = 8;
   public static final int attrO0 = 21;
   public static final int attrO1 = 1;
   public static final int attrO3 = 15;
   public static final int attrO5 = 7;
   public static final int attrO6 = 6;
   public static final int attrO7 = 8;
   public static final int attrO8 = 44;
   public static final int attrP = 9;
   /**
    * attrP0 is 23 even though attrO0 is 21, and no suffix-0 constant holds 22. Adding one per
    * letter would give the wrong value here.
    */
   public static final int attrP0 = 23;
   public static final int attrP1 = 2;
   public static final int attrP3 = 16;
   public static final int attrP4 = 0;
   public static final int attrP5 = 8;
   public static final int attrP6 = 7;
   public static final int attrP7 = 9;
   public static final int attrP8 = 45;
   public static final int attrQ = 10;
   public static final int attrQ2 = 0;
   /**
    * attrQ3 is 19 after attrP3 = 16, so no suffix-3 constant holds 17 or 18. The run continues
    * with attrR3 = 20 and attrS3 = 21, then restarts at attrU3 = 0.
    */
   public static final int attrQ3 = 19;
   public static final int attrQ4 = 1;
   public static final int attrQ5 = 9;
   public static final int attrQ6 = 8;
   public static final int attrQ7 = 10;
   public static final int attrQ8 = 46;
   public static final int attrR = 11;
   public static final int attrR1 = 0;
   public static final int attrR3 = 20;
   public static final int attrR4 = 2;
   public static final int attrR6 = 9;
   public static final int attrR7 = 12;
   public static final int attrR8 = 47;
   public static final int attrS = 12;
   public static final int attrS1 = 1;
   public static final int attrS3 = 21;
   public static final int attrS5 = 0;
   public static final int attrS7 = 14;
   public static final int attrS8 = 48;
   public static final int attrT = 13;
   public static final int attrT4 = 0;
   public static final int attrT5 = 1;
   public static final int attrT8 = 49;
   public static final int attrU = 14;
   /**
    * attrU0, attrU1, attrU3 and attrU7 all restart at 0. The U and V constants share their numbers
    * with many earlier entries, and only the suffix makes them distinct.
    */
   public static final int attrU0 = 0;
   public static final int attrU1 = 0;
   public static final int attrU3 = 0;
   public static final int attrU4 = 1;
   public static final int attrU5 = 2;
   public static final int attrU7 = 0;
   /**
    * The uppercase suffix-8 run goes up one per letter from attrA8 = 30 to attrZ8 = 55, with no
    * gap in between.
    */
   public static final int attrU8 = 50;
   public static final int attrV = 15;
   public static final int attrV1 = 1;
   public static final int attrV2 = 0;
   public static final int attrV3 = 1;
   public static final int attrV4 = 2;
   public static final int attrV5 = 3;
   public static final int attrV8 = 51;
   public static final int attrW = 16;
   public static final int attrW1 = 2;
   public static final int attrW2 = 1;
   public static final int attrW3 = 2;
   public static final int attrW5 = 4;
   public static final int attrW7 = 0;
   public static final int attrW8 = 52;
   public static final int attrX = 17;
   public static final int attrX0 = 0;
   public static final int attrX2 = 2;
   public static final int attrX3 = 3;
   public static final int attrX5 = 5;
   public static final int attrX7 = 1;
   public static final int attrX8 = 53;
   public static final int attrY = 18;
   public static final int attrY0 = 1;
   public static final int attrY1 = 0;
   public static final int attrY4 = 0;
   public static final int attrY5 = 6;
   public static final int attrY7 = 2;
   public static final int attrY8 = 54;
   public static final int attrZ = 19;
   public static final int attrZ0 = 3;
   public static final int attrZ1 = 1;
   public static final int attrZ3 = 1;
   public static final int attrZ4 = 1;
   public static final int attrZ5 = 9;
   public static final int attrZ7 = 3;
   public static final int attrZ8 = 55;
   /**
    * The lowercase-letter constants start here. Their values overlap heavily with the uppercase
    * ones, for example attrLowerA0 = 20 = attrN0, so a number from either block cannot be traced
    * back to the letter case that produced it.
    */
   public static final int attrLowerA0 = 20;
   public static final int attrLowerA1 = 4;
   public static final int attrLowerA2 = 2;
   public static final int attrLowerA4 = 2;
   public static final int attrLowerA5 = 2;
   public static final int attrLowerA6 = 10;
   public static final int attrLowerA7 = 0;
   /**
    * The lowercase suffix-8 constants run from 4 here to attrLowerZ8 = 29, and the uppercase
    * suffix-8 run picks up at attrA8 = 30. In value order, then, this block comes before the
    * uppercase one even though it is declared after it. attrLowerA8 through attrLowerD8 equal
    * attrA9 through attrD9, which are 4 to 7.
    */
   public static final int attrLowerA8 = 4;
   /**
    * attrLowerA9 = 56 continues straight on from attrZ8 = 55. Together with the suffix-8 runs this
    * forms a run from 4 up to attrLowerF9 = 61.
    */
   public static final int attrLowerA9 = 56;
   public static final int attrLowerB0 = 21;
   public static final int attrLowerB1 = 5;
   public static final int attrLowerB2 = 3;
   public static final int attrLowerB4 = 3;
   public static final int attrLowerB5 = 3;
   public static final int attrLowerB7 = 1;
   public static final int attrLowerB8 = 5;
   public static final int attrLowerB9 = 57;
   public static final int attrLowerC0 = 22;
   public static final int attrLowerC1 = 6;
   public static final int attrLowerC2 = 4;
   public static final int attrLowerC4 = 4;
   public static final int attrLowerC5 = 4;
   public static final int attrLowerC6 = 2;
   public static final int attrLowerC7 = 2;
   public static final int attrLowerC8 = 6;
   public static final int attrLowerC9 = 58;
   public static final int attrLowerD0 = 23;
   public static final int attrLowerD1 = 7;
   public static final int attrLowerD2 = 5;
   public static final int attrLowerD4 = 5;
   public static final int attrLowerD6 = 3;
   public static final int attrLowerD8 = 7;
   public static final int attrLowerD9 = 59;
   public static final int attrLowerE0 = 24;
   public static final int attrLowerE1 = 8;
   public static final int attrLowerE2 = 6;
   public static final int attrLowerE4 = 7;
   public static final int attrLowerE6 = 4;
   public static final int attrLowerE7 = 0;
   public static final int attrLowerE8 = 8;
   public static final int attrLowerE9 = 60;
   public static final int attrLowerF0 = 25;
   public static final int attrLowerF1 = 9;
   public static final int attrLowerF2 = 7;
   public static final int attrLowerF4 = 8;
   public static final int attrLowerF6 = 5;
   public static final int attrLowerF7 = 1;
   public static final int attrLowerF8 = 9;
   public static final int attrLowerF9 = 61;
   public static final int attrLowerG0 = 26;
   public static final int attrLowerG1 = 10;
   public static final int attrLowerG2 = 8;
   public static final int attrLowerG4 = 9;
   public static final int attrLowerG6 = 6;
   public static final int attrLowerG7 = 2;
   public static final int attrLowerG8 = 10;
   /**
    * attrLowerG9 jumps to 64 from attrLowerF9 = 61, and no constant in this class holds 62 or 63.
    * The run then climbs to attrLowerP9 = 73, the largest index here, which needs an array of at
    * least 74 entries; styleableE (119) and styleableB2 (110) are long enough.
    */
   public static final int attrLowerG9 = 64;
   public static final int attrLowerH1 = 11;
   public static final int attrLowerH2 = 9;
   public static final int attrLowerH4 = 10;
   public static final int attrLowerH7 = 3;
   public static final int attrLowerH8 = 11;
   public static final int attrLowerH9 = 65;
   /**
    * The lowercase suffix-0 run restarts at 1 here rather than at 0 and goes up to attrLowerP0 =
    * 8. attrLowerT0 then restarts at 0.
    */
   public static final int attrLowerI0 = 1;
   public static final int attrLowerI1 = 12;
   public static final int attrLowerI2 = 10;
   public static final int attrLowerI6 = 0;
   public static final int attrLowerI7 = 4;
   public static final int attrLowerI8 = 12;
   public static final int attrLowerI9 = 66;
   public static final int attrLowerJ0 = 2;
   public static final int attrLowerJ1 = 13;
   public static final int attrLowerJ2 = 11;
   public static final int attrLowerJ4 = 0;
   public static final int attrLowerJ6 = 2;
   public static final int attrLowerJ7 = 5;
   public static final int attrLowerJ8 = 13;
   public static final int attrLowerJ9 = 67;
   public static final int attrLowerK0 = 3;
   public static final int attrLowerK1 = 14;
   public static final int attrLowerK2 = 12;
   public static final int attrLowerK4 = 1;
   public static final int attrLowerK6 = 3;
   public static final int attrLowerK7 = 6;
   public static final int attrLowerK8 = 14;
   public static final int attrLowerK9 = 68;
   /**
    * The lowercase constants with no digit count from 0 here up to attrLowerT = 8. There is no
    * attrLowerU or attrLowerV, and attrLowerW restarts at 0.
    */
   public static final int attrLowerL = 0;
   public static final int attrLowerL0 = 4;
   public static final int attrLowerL1 = 15;
   public static final int attrLowerL2 = 13;
   public static final int attrLowerL4 = 2;
   public static final int attrLowerL6 = 4;
   public static final int attrLowerL7 = 7;
   public static final int attrLowerL8 = 15;
   public static final int attrLowerL9 = 69;
   public static final int attrLowerM = 1;
   public static final int attrLowerM0 = 5;
   public static final int attrLowerM1 = 16;
   public static final int attrLowerM2 = 14;
   public static final int attrLowerM4 = 3;
   public static final int attrLowerM6 = 5;
   public static final int attrLowerM7 = 8;
   public static final int attrLowerM8 = 16;
   public static final int attrLowerM9 = 70;
   public static final int attrLowerN = 2;
   public static final int attrLowerN0 = 6;
   public static final int attrLowerN1 = 17;
   public static final int attrLowerN2 = 15;
   public static final int attrLowerN4 = 4;
   public static final int attrLowerN6 = 6;
   public static final int attrLowerN7 = 9;
   public static final int attrLowerN8 = 17;
   public static final int attrLowerN9 = 71;
   public static final int attrLowerO = 3;
   public static final int attrLowerO0 = 7;
   public static final int attrLowerO1 = 18;
   public static final int attrLowerO2 = 16;
   public static final int attrLowerO4 = 5;
   public static final int attrLowerO6 = 7;
   public static final int attrLowerO7 = 10;
   public static final int attrLowerO8 = 18;
   public static final int attrLowerO9 = 72;
   public static final int attrLowerP = 4;
   public static final int attrLowerP0 = 8;
   public static final int attrLowerP1 = 19;
   public static final int attrLowerP2 = 17;
   public static final int attrLowerP4 = 6;
   public static final int attrLowerP6 = 8;
   public static final int attrLowerP7 = 11;
   public static final int attrLowerP8 = 19;
   public static final int attrLowerP9 = 73;
   public static final int attrLowerQ = 5;
   public static final int attrLowerQ1 = 20;
   public static final int attrLowerQ2 = 18;
   public static final int attrLowerQ4 = 7;
   public static final int attrLowerQ6 = 9;
   public static final int attrLowerQ7 = 12;
   public static final int attrLowerQ8 = 20;
   public static final int attrLowerR = 6;
   public static final int attrLowerR1 = 21;
   public static final int attrLowerR2 = 19;
   /**
    * The lowercase suffix-3 constants count from 0 here to attrLowerX3 = 6, then attrLowerZ3
    * restarts at 0.
    */
   public static final int attrLowerR3 = 0;
   public static final int attrLowerR4 = 8;
   public static final int attrLowerR6 = 10;
   public static final int attrLowerR7 = 13;
   public static final int attrLowerR8 = 21;
   /**
    * attrLowerR9 is 0 although earlier lowercase suffix-9 constants reach 73. The suffix-9 run
    * restarts at this point and again at attrLowerW9, so a suffix alone does not fix the size of
    * the values.
    */
   public static final int attrLowerR9 = 0;
   public static final int attrLowerS = 7;
   public static final int attrLowerS1 = 22;
   public static final int attrLowerS2 = 20;
   public static final int attrLowerS3 = 1;
   public static final int attrLowerS4 = 9;
   public static final int attrLowerS6 = 11;
   public static final int attrLowerS7 = 14;
   public static final int attrLowerS8 = 22;
   public static final int attrLowerS9 = 1;
   public static final int attrLowerT = 8;
   public static final int attrLowerT0 = 0;
   public static final int attrLowerT1 = 23;
   public static final int attrLowerT2 = 21;
   public static final int attrLowerT3 = 2;
   public static final int attrLowerT6 = 12;
   public static final int attrLowerT7 = 15;
   public static final int attrLowerT8 = 23;
   public static final int attrLowerT9 = 2;
   public static final int attrLowerU0 = 1;
   public static final int attrLowerU1 = 24;
   public static final int attrLowerU2 = 22;
   public static final int attrLowerU3 = 3;
   public static final int attrLowerU6 = 13;
   public static final int attrLowerU7 = 16;
   public static final int attrLowerU8 = 24;
   public static final int attrLowerV0 = 2;
   public static final int attrLowerV1 = 25;
   public static final int attrLowerV2 = 23;
   public static final int attrLowerV3 = 4;
   public static final int attrLowerV4 = 0;
   public static final int attrLowerV6 = 14;
   public static final int attrLowerV7 = 17;
   public static final int attrLowerV8 = 25;
   public static final int attrLowerW = 0;
   public static final int attrLowerW0 = 3;
   public static final int attrLowerW1 = 26;
   public static final int attrLowerW3 = 5;
   public static final int attrLowerW4 = 1;
   public static final int attrLowerW5 = 0;
   public static final int attrLowerW6 = 15;
   public static final int attrLowerW7 = 18;
   public static final int attrLowerW8 = 26;
   public static final int attrLowerW9 = 0;
   public static final int attrLowerX = 1;
   public static final int attrLowerX0 = 4;
   public static final int attrLowerX1 = 27;
   public static final int attrLowerX2 = 0;
   public static final int attrLowerX3 = 6;
   public static final int attrLowerX4 = 2;
   public static final int attrLowerX6 = 16;
   public static final int attrLowerX7 = 19;
   public static final int attrLowerX8 = 27;
   public static final int attrLowerX9 = 1;
   public static final int attrLowerY = 2;
   public static final int attrLowerY0 = 5;
   public static final int attrLowerY1 = 28;
   public static final int attrLowerY2 = 1;
   public static final int attrLowerY4 = 3;
   public static final int attrLowerY6 = 17;
   public static final int attrLowerY7 = 20;
   public static final int attrLowerY8 = 28;
   public static final int attrLowerY9 = 2;
   public static final int attrLowerZ0 = 6;
   public static final int attrLowerZ1 = 29;
   public static final int attrLowerZ3 = 0;
   public static final int attrLowerZ4 = 4;
   public static final int attrLowerZ6 = 18;
   public static final int attrLowerZ7 = 21;
   public static final int attrLowerZ8 = 29;
   public static final int attrLowerZ9 = 3;
   /**
    * Each array below is created once when the class initialises. Being final fixes the field's
    * reference, not its elements, so all code sees the same array object. This one has 29 entries
    * in ascending order, so its valid indices are 0 to 28, and an index such as 30 is past its end
    * and throws ArrayIndexOutOfBoundsException.
    */
   public static final int[] styleableLowerA = {2130968724, 2130968743, 2130968744, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969064, 2130969101, 2130969103, 2130969237, 2130969396, 2130969404, 2130969412, 2130969413, 2130969417, 2130969470, 2130969506, 2130969635, 2130969831, 2130969906, 2130969915, 2130969916, 2130970054, 2130970063, 2130970251, 2130970265};
   /**
    * This array holds one element, so 0 is its only valid index.
    */
   public static final int[] styleableLowerB = {16842931};
   public static final int[] styleableLowerC = {16843071};
   /**
    * This array is empty, with length 0. Any index read, even 0, throws
    * ArrayIndexOutOfBoundsException, and a loop over it runs zero times.
    */
   public static final int[] styleableLowerD = {};
   /**
    * This array shares values with styleableLowerA but places them differently. Worked: 2130969396
    * is at index 13 in styleableLowerA and at index 3 here, so a shared value does not mean a
    * shared index.
    */
   public static final int[] styleableLowerE = {2130968724, 2130968743, 2130968931, 2130969396, 2130970063, 2130970265};
   public static final int[] styleableLowerF = {2130969264, 2130969476};
   /**
    * The entries rise from a single value below 17000000 to values above 2130968000. As in most
    * arrays here, the lower band comes first.
    */
   public static final int[] styleableLowerG = {16842994, 2130968825, 2130968828, 2130969618, 2130969619, 2130969770, 2130969987, 2130970006};
   /**
    * The contents match styleableU6 element for element, but the two are separate objects. ==
    * between them is false, while Arrays.equals returns true.
    */
   public static final int[] styleableLowerH = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
   public static final int[] styleableLowerI = {16842960, 16843161};
   /**
    * 16843161 is at index 0 here, at index 1 in styleableLowerI, and is the only element of
    * styleableV6.
    */
   public static final int[] styleableLowerJ = {16843161, 16843849, 16843850, 16843851};
   public static final int[] styleableLowerK = {16842964, 16843919, 16844096, 2130969237, 2130969265, 2130969607, 2130969608, 2130969609, 2130970039};
   public static final int[] styleableLowerU = {2130970030, 2130970031, 2130970035, 2130970036};
   public static final int[] styleableLowerV = {2130969604, 2130969605, 2130969606};
   /**
    * This array is also empty, so every index read throws, just as with styleableLowerD.
    */
   public static final int[] styleableLowerZ = {};
   public static final int[] styleableA = {16843033, 2130970019, 2130970248, 2130970249};
   public static final int[] styleableB = {16843074, 2130970185, 2130970186, 2130970187};
   public static final int[] styleableC = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
   public static final int[] styleableD = {16842804, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130969133, 2130969134, 2130969135, 2130969136, 2130969138, 2130969139, 2130969140, 2130969141, 2130969241, 2130969310, 2130969346, 2130969355, 2130969539, 2130969611, 2130970107, 2130970156};
   /**
    * With 119 entries this is the longest array here, holding indices 0 to 118, so every index
    * constant in the class, including the largest, 73, lands inside it. The entries rise across
    * all rows. Inserting a value would shift every later entry up by one, so any index aimed past
    * the insert point would then read a different element.
    */
   public static final int[] styleableE = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
           2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
           2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
           2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
           2130968607, 2130968608, 2130968622, 2130968632, 2130968633, 2130968634, 2130968635, 2130968713,
           2130968797, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968830, 2130968831,
           2130968880, 2130968891, 2130968944, 2130968945, 2130968946, 2130968948, 2130968949, 2130968950,
           2130968951, 2130968976, 2130968978, 2130969000, 2130969031, 2130969098, 2130969099, 2130969100,
           2130969105, 2130969110, 2130969146, 2130969147, 2130969150, 2130969151, 2130969152, 2130969412,
           2130969468, 2130969614, 2130969615, 2130969616, 2130969617, 2130969620, 2130969621, 2130969622,
           2130969623, 2130969624, 2130969625, 2130969626, 2130969627, 2130969628, 2130969866, 2130969867,
           2130969868, 2130969905, 2130969907, 2130969920, 2130969923, 2130969924, 2130969925, 2130969959,
           2130969960, 2130969961, 2130969962, 2130970016, 2130970017, 2130970072, 2130970130, 2130970132,
           2130970133, 2130970134, 2130970136, 2130970137, 2130970138, 2130970139, 2130970145, 2130970146,
           2130970269, 2130970270, 2130970273, 2130970274, 2130970397, 2130970415, 2130970416, 2130970417,
           2130970418, 2130970419, 2130970420, 2130970421, 2130970422, 2130970423, 2130970424};
   /**
    * The 27 entries lie entirely above 2130968000, so the highest valid index is 26.
    */
   public static final int[] styleableF = {2130968712, 2130968725, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968755,
           2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763,
           2130968764, 2130968765, 2130969414, 2130969415, 2130969538, 2130969710, 2130969714, 2130969839,
           2130969847, 2130970366, 2130970367};
   public static final int[] styleableLowerH0 = {16843065, 2130969401, 2130969471, 2130969722, 2130969980, 2130969982, 2130970283, 2130970286, 2130970292};
   /**
    * The values 2130969858, 2130969860 and 2130969861 appear together here and also in
    * styleableLowerS0, styleableLowerD3 and styleableLowerO5, each time at a different index.
    */
   public static final int[] styleableLowerQ0 = {2130968628, 2130968745, 2130969237, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300,
           2130969301, 2130969302, 2130969405, 2130969719, 2130969830, 2130969858, 2130969860, 2130969861,
           2130969935};
   public static final int[] styleableLowerR0 = {16843072, 2130969006, 2130969500, 2130969967, 2130969975};
   public static final int[] styleableLowerS0 = {16843039, 16843040, 16843840, 2130968745, 2130968774, 2130968775, 2130968776, 2130968777,
           2130968778, 2130968780, 2130968781, 2130968782, 2130968783, 2130969383, 2130969657, 2130969658,
           2130969659, 2130969858, 2130969860, 2130969861, 2130969865, 2130969967, 2130969975, 2130969979};
   /**
    * This array has a single element, so only index 0 reads it.
    */
   public static final int[] styleableQ0 = {2130968659};
   public static final int[] styleableR0 = {2130969919, 2130969978};
   public static final int[] styleableS0 = {16843071, 16843072, 2130968864, 2130968865, 2130968866, 2130968868, 2130968869, 2130968870,
           2130969022, 2130969023, 2130969025, 2130969026, 2130969028};
   public static final int[] styleableT0 = {2130968872};
   public static final int[] styleableV0 = {16843016, 2130968875, 2130968876, 2130968877};
   /**
    * This array has 42 entries. The adjacent pair 2130969967, 2130969975 sits at indices 37 and 38
    * here, while styleableK4 holds only that pair at indices 0 and 1.
    */
   public static final int[] styleableW0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968883, 2130968884,
           2130968888, 2130968889, 2130968893, 2130968894, 2130968895, 2130968897, 2130968898, 2130968899,
           2130968900, 2130968901, 2130968902, 2130968903, 2130968908, 2130968909, 2130968910, 2130968912,
           2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130969253,
           2130969402, 2130969418, 2130969423, 2130969941, 2130969967, 2130969975, 2130969984, 2130970147,
           2130970157};
   public static final int[] styleableL1 = {2130968882, 2130968904, 2130968905, 2130968906, 2130969964, 2130970007, 2130970008};
   public static final int[] styleableM1 = {2130969472, 2130969474, 2130969475};
   public static final int[] styleableQ1 = {2130968920, 2130968923};
   public static final int[] styleableT1 = {2130968921, 2130969688, 2130969965};
   public static final int[] styleableX1 = {2130968935, 2130968936, 2130968937, 2130969029, 2130969267, 2130969268, 2130969269, 2130969270,
           2130969271, 2130969272, 2130969273, 2130969274, 2130969295, 2130969357, 2130969713, 2130969948,
           2130969950, 2130970040, 2130970251, 2130970253, 2130970254, 2130970261, 2130970264, 2130970268};
   public static final int[] styleableLowerW2 = {2130969548, 2130969549};
   public static final int[] styleableLowerZ2 = {16843173, 16843551, 16844359, 2130968660, 2130969532};
   public static final int[] styleableA2 = {16843015, 2130968822, 2130968832, 2130968833};
   /**
    * This array has 110 entries. styleableE2 lists nearly the same values but adds 16843189,
    * 16843190 and 2130969080 and leaves out the final 2130970398. Worked: 16843551 is at index 13
    * here and at index 15 in styleableE2.
    */
   public static final int[] styleableB2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
           16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
           16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968666, 2130968769,
           2130968770, 2130968771, 2130968874, 2130969011, 2130969012, 2130969132, 2130969326, 2130969327,
           2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
           2130969336, 2130969337, 2130969338, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344,
           2130969550, 2130969551, 2130969552, 2130969553, 2130969554, 2130969555, 2130969556, 2130969557,
           2130969558, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565,
           2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573,
           2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581,
           2130969582, 2130969583, 2130969584, 2130969585, 2130969586, 2130969587, 2130969588, 2130969589,
           2130969590, 2130969591, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598,
           2130969599, 2130969600, 2130969764, 2130969765, 2130969874, 2130969894, 2130970296, 2130970298,
           2130970398};
   /**
    * This array shares its long run from 2130969550 onward with styleableB2 and styleableE2, but
    * its lower-band prefix is different, so the same values sit at other indices. It ends at
    * 2130969603, a value found in neither of those two arrays.
    */
   public static final int[] styleableC2 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
           16843071, 16843072, 16843699, 16843700, 16843840, 2130968769, 2130968770, 2130968771, 2130968874,
           2130969008, 2130969011, 2130969012, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
           2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338,
           2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969542, 2130969550, 2130969551,
           2130969552, 2130969553, 2130969554, 2130969555, 2130969556, 2130969557, 2130969558, 2130969559,
           2130969560, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567,
           2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575,
           2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969583,
           2130969584, 2130969585, 2130969586, 2130969587, 2130969588, 2130969589, 2130969590, 2130969591,
           2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600,
           2130969603};
   /**
    * This array has two entries, so only indices 0 and 1 are valid.
    */
   public static final int[] styleableD2 = {2130969014, 2130969898};
   public static final int[] styleableE2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
           16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
           16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
           2130968666, 2130968769, 2130968770, 2130968771, 2130968874, 2130969011, 2130969012, 2130969080,
           2130969132, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332,
           2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969340, 2130969341,
           2130969342, 2130969343, 2130969344, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554,
           2130969555, 2130969556, 2130969557, 2130969558, 2130969559, 2130969560, 2130969561, 2130969562,
           2130969563, 2130969564, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570,
           2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578,
           2130969579, 2130969580, 2130969581, 2130969582, 2130969583, 2130969584, 2130969585, 2130969586,
           2130969587, 2130969588, 2130969589, 2130969590, 2130969591, 2130969593, 2130969594, 2130969595,
           2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969764, 2130969765, 2130969874,
           2130969894, 2130970296, 2130970298};
   public static final int[] styleableF2 = {2130969531, 2130970038};
   public static final int[] styleableG2 = {16842931, 2130969545, 2130969546, 2130969547, 2130969592, 2130969601, 2130969602};
   public static final int[] styleableH2 = {2130968675, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969065, 2130969066};
   public static final int[] styleableI2 = {2130968672, 2130968673, 2130968766, 2130968943, 2130969137, 2130969382, 2130970015, 2130970165};
   /**
    * This single-element array holds 2130969237, a value that also appears in styleableLowerA,
    * styleableLowerK, styleableK2 and styleableO2.
    */
   public static final int[] styleableJ2 = {2130969237};
   public static final int[] styleableK2 = {2130968934, 2130969237, 2130969275, 2130969276, 2130969402, 2130969984, 2130969998};
   public static final int[] styleableL2 = {2130968772, 2130968773};
   public static final int[] styleableO2 = {16842766, 2130968745, 2130968746, 2130968793, 2130969237, 2130969253, 2130969303, 2130969304,
           2130969402, 2130969416, 2130969712, 2130969912, 2130969941, 2130969967, 2130969975, 2130969984,
           2130970360};
   public static final int[] styleableP2 = {2130968772};
   public static final int[] styleableR2 = {2130969517, 2130969612};
   public static final int[] styleableS2 = {2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353};
   public static final int[] styleableT2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969345, 2130969354, 2130969355, 2130969356, 2130970357};
   public static final int[] styleableU2 = {16843017, 16843264, 2130969359};
   /**
    * styleableZ2 is this array with its middle element removed. Worked: 16842961 is at index 2
    * here but at index 1 in styleableZ2, and index 2 is past the end of styleableZ2.
    */
   public static final int[] styleableY2 = {16842755, 16842960, 16842961};
   public static final int[] styleableZ2 = {16842755, 16842961};
   /**
    * All 12 entries fall between 16843165 and 16844051, so this array has none of the values above
    * 2130968000.
    */
   public static final int[] styleableLowerA3 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
   public static final int[] styleableLowerB3 = {16843173, 16844052};
   public static final int[] styleableLowerC3 = {2130968662, 2130968815, 2130969030, 2130969053, 2130969855, 2130969942, 2130969943, 2130969944, 2130970409};
   public static final int[] styleableLowerD3 = {2130969657, 2130969658, 2130969659, 2130969858, 2130969860, 2130969861, 2130969863, 2130969865};
   /**
    * styleableLowerF3 and styleableLowerH3 match for their first 16 entries and then differ.
    * Worked: 2130970411 is at index 16 in styleableLowerF3 and at index 17 in styleableLowerH3,
    * because styleableLowerH3 puts 2130970410 first.
    */
   public static final int[] styleableLowerE3 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
           16843560, 16843770, 16843840, 2130969057, 2130969360, 2130969764, 2130969766, 2130970296, 2130970298};
   public static final int[] styleableLowerF3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
           16843840, 2130969057, 2130969360, 2130969764, 2130969766, 2130970296, 2130970298, 2130970411,
           2130970412, 2130970413, 2130970414};
   public static final int[] styleableLowerG3 = {2130969057, 2130969132, 2130969360, 2130969529, 2130969766, 2130969874, 2130969876, 2130969877,
           2130969878, 2130969879, 2130970009, 2130970296};
   public static final int[] styleableLowerH3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
           16843840, 2130969057, 2130969360, 2130969764, 2130969766, 2130970296, 2130970298, 2130970410,
           2130970411, 2130970412, 2130970413};
   public static final int[] styleableLowerI3 = {2130969360, 2130969766, 2130969767, 2130969768, 2130969848, 2130969850, 2130969851, 2130970300,
           2130970301, 2130970302};
   /**
    * This array has 69 entries. It goes from 2130969580 straight to 2130969582, leaving out
    * 2130969581, which styleableB2, styleableC2 and styleableE2 all contain.
    */
   public static final int[] styleableLowerJ3 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
           2130968769, 2130968770, 2130968771, 2130968874, 2130969011, 2130969012, 2130969550, 2130969551,
           2130969552, 2130969553, 2130969554, 2130969555, 2130969556, 2130969557, 2130969558, 2130969559,
           2130969560, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567,
           2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575,
           2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969582, 2130969583, 2130969584,
           2130969585, 2130969586, 2130969587, 2130969588, 2130969589, 2130969590, 2130969591, 2130969593,
           2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969711,
           2130969716, 2130969721, 2130969725};
   public static final int[] styleableLowerK3 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969103, 2130969108, 2130969717, 2130969983};
   public static final int[] styleableLowerL3 = {16842931, 16842996, 16842997, 16843137};
   public static final int[] styleableLowerM3 = {2130969469, 2130969473};
   public static final int[] styleableLowerN3 = {16843436, 16843437};
   public static final int[] styleableLowerO3 = {2130968737, 2130968738, 2130968739, 2130968740, 2130968745};
   public static final int[] styleableLowerP3 = {2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665};
   public static final int[] styleableLowerQ3 = {16843296, 16843916, 2130969145, 2130970002, 2130970003, 2130970004, 2130970005};
   public static final int[] styleableLowerY3 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968745, 2130968746, 2130969040,
           2130969237, 2130969417, 2130969419, 2130969421, 2130969422, 2130969424, 2130969425, 2130969941,
           2130969967, 2130969975, 2130970046, 2130970047, 2130970267};
   public static final int[] styleableT3 = {16842766, 2130968881, 2130969964, 2130970008};
   public static final int[] styleableY3 = {16843277, 2130968745, 2130969067, 2130969068, 2130969069, 2130969070, 2130969836, 2130969922,
           2130970425, 2130970426, 2130970427};
   public static final int[] styleableLowerI4 = {16843191, 16843192, 16843193, 16843194, 2130969498, 2130969510, 2130969511, 2130969518,
           2130969519, 2130969524};
   public static final int[] styleableLowerT4 = {16843237, 2130968867, 2130968883, 2130968885, 2130968886, 2130968887, 2130968888, 2130969941,
           2130969967, 2130969975, 2130970032, 2130970046, 2130970047};
   public static final int[] styleableLowerU4 = {16843015, 2130968822, 2130968824, 2130968826, 2130968827, 2130968832, 2130968873, 2130968890,
           2130969254, 2130969261, 2130970362};
   /**
    * The small arrays from here to styleableX4 hold between two and seven entries each, so most
    * index constants, which go up to 73, are past their ends.
    */
   public static final int[] styleableF4 = {2130970033, 2130970034};
   public static final int[] styleableG4 = {2130969104, 2130969106, 2130969107, 2130969109, 2130969540};
   public static final int[] styleableH4 = {2130968832, 2130970362};
   public static final int[] styleableK4 = {2130969967, 2130969975};
   public static final int[] styleableN4 = {2130970169, 2130970170, 2130970171, 2130970172, 2130970288, 2130970289, 2130970290};
   /**
    * This array and styleableS4 differ only in their first element. Their indices 1 and 2 hold the
    * same values, 16844159 and 2130969611.
    */
   public static final int[] styleableO4 = {16843958, 16844159, 2130969611};
   public static final int[] styleableS4 = {16842804, 16844159, 2130969611};
   public static final int[] styleableW4 = {2130968745, 2130968922, 2130969530};
   public static final int[] styleableX4 = {2130969636, 2130969638, 2130969830, 2130970058, 2130970252};
   /**
    * Every entry here also appears in styleableLowerE5, but at later positions. Worked: 16843156
    * is at index 2 here and at index 4 there.
    */
   public static final int[] styleableLowerD5 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
   public static final int[] styleableLowerE5 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
           16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968661, 2130969015,
           2130969424, 2130969425, 2130969840, 2130969981, 2130970276};
   public static final int[] styleableLowerF5 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969911, 2130970048};
   public static final int[] styleableLowerG5 = {2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731};
   public static final int[] styleableLowerH5 = {2130968666, 2130969132, 2130969763, 2130969765, 2130969874, 2130970296};
   public static final int[] styleableLowerI5 = {2130969849, 2130969852};
   public static final int[] styleableLowerJ5 = {2130968670, 2130969054, 2130969542, 2130969732, 2130969764, 2130969985};
   public static final int[] styleableLowerK5 = {2130969071, 2130969543};
   public static final int[] styleableLowerL5 = {2130970104, 2130970105, 2130970106};
   public static final int[] styleableLowerM5 = {16843093, 16843097, 16843173, 2130969656, 2130969967};
   public static final int[] styleableLowerN5 = {2130968620, 2130968745, 2130969237, 2130969496, 2130969497, 2130969502, 2130969503, 2130969507,
           2130969508, 2130969509, 2130969521, 2130969522, 2130969523, 2130969524, 2130969535, 2130969718};
   public static final int[] styleableLowerO5 = {2130969395, 2130969505, 2130969720, 2130969858, 2130969863, 2130969865, 2130969967, 2130969975};
   /**
    * The 36 entries run from a lower-band group of four into the upper band, so the valid indices
    * are 0 to 35.
    */
   public static final int[] styleableLowerP5 = {16842931, 16842964, 16842973, 16843039, 2130968799, 2130969106, 2130969107, 2130969143,
           2130969237, 2130969395, 2130969497, 2130969499, 2130969501, 2130969502, 2130969503, 2130969504,
           2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516,
           2130969520, 2130969522, 2130969524, 2130969525, 2130969718, 2130969967, 2130969975, 2130970049,
           2130970050, 2130970051, 2130970052, 2130970277};
   public static final int[] styleableLowerQ5 = {2130968919, 2130970103};
   public static final int[] styleableLowerR5 = {2130969129, 2130969130, 2130969131, 2130969610, 2130969707, 2130969715, 2130969769, 2130969834,
           2130969853, 2130970278, 2130970279, 2130970280};
   public static final int[] styleableLowerS5 = {16843126, 16843465, 2130969854};
   public static final int[] styleableLowerT5 = {2130970029};
   public static final int[] styleableLowerU5 = {16842972, 16843551, 2130969581, 2130969764, 2130970398};
   public static final int[] styleableLowerV5 = {2130969688};
   public static final int[] styleableLowerX5 = {2130969723, 2130970365};
   public static final int[] styleableLowerY5 = {2130969857, 2130969864};
   public static final int[] styleableLowerZ5 = {16842948, 16842987, 16842993, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309,
           2130969544, 2130969940, 2130970014, 2130970020};
   public static final int[] styleableB5 = {2130969477};
   public static final int[] styleableC5 = {2130968779};
   public static final int[] styleableE5 = {16842804, 16843087, 16843088, 2130968745, 2130969072, 2130969074, 2130969237, 2130969358,
           2130969403, 2130969830, 2130970046, 2130970047, 2130970250};
   public static final int[] styleableF5 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968664, 2130968665,
           2130968715, 2130968723, 2130968745, 2130968924, 2130969005, 2130969073, 2130969384, 2130969395,
           2130969403, 2130969465, 2130969541, 2130969917, 2130969918, 2130969956, 2130969957, 2130969958,
           2130970053, 2130970068, 2130970361, 2130970399};
   public static final int[] styleableG5 = {2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969041, 2130969042, 2130969043,
           2130969044, 2130969045};
   /**
    * This array holds 2130969022 to 2130969028 with no gap, while styleableS0 leaves out
    * 2130969024 and 2130969027. Worked: 2130969025 is at index 3 here and at index 10 in
    * styleableS0.
    */
   public static final int[] styleableR5 = {2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969967,
           2130969975, 2130970046, 2130970047};
   public static final int[] styleableLowerB6 = {16843039, 16843040, 16843840, 2130968745, 2130968774, 2130969034, 2130969967, 2130969975};
   public static final int[] styleableLowerH6 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969385, 2130969386, 2130969533, 2130969534,
           2130969724, 2130970167, 2130970168, 2130970173, 2130970174, 2130970175, 2130970182, 2130970183,
           2130970184, 2130970188, 2130970189, 2130970190, 2130970283, 2130970284, 2130970285, 2130970291};
   public static final int[] styleableG6 = {2130970011, 2130970012, 2130970013};
   public static final int[] styleableH6 = {16843039, 2130968610, 2130968667, 2130968741, 2130968745, 2130968746, 2130969237, 2130969708,
           2130969967, 2130969975};
   public static final int[] styleableS6 = {16842930, 16843126, 16843131, 16843362, 2130969906};
   public static final int[] styleableT6 = {16842960, 2130969013};
   public static final int[] styleableU6 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
   public static final int[] styleableV6 = {16843161};
   public static final int[] styleableW6 = {2130969075};
   public static final int[] styleableX6 = {16843044, 16843045, 16843074, 2130969986, 2130970018, 2130970070, 2130970071, 2130970073,
           2130970176, 2130970177, 2130970178, 2130970282, 2130970293, 2130970294};
   /**
    * The single element 2130970362 is also the last entry of styleableH4 and styleableLowerU4.
    */
   public static final int[] styleableY6 = {2130970362};
   public static final int[] styleableZ6 = {16842754, 16842994, 16843087};
   /**
    * The 27 entries climb from 2130970074 but skip 2130970096 and 2130970099. As a result the
    * index equals the value minus 2130970074 only up to index 21, and index 22 holds 2130970097.
    */
   public static final int[] styleableLowerD7 = {2130970074, 2130970075, 2130970076, 2130970077, 2130970078, 2130970079, 2130970080, 2130970081,
           2130970082, 2130970083, 2130970084, 2130970085, 2130970086, 2130970087, 2130970088, 2130970089,
           2130970090, 2130970091, 2130970092, 2130970093, 2130970094, 2130970095, 2130970097, 2130970098,
           2130970100, 2130970101, 2130970102};
   public static final int[] styleableF7 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
           16843108, 16843692, 16844165, 2130969346, 2130969355, 2130970107, 2130970156};
   public static final int[] styleableT7 = {2130970151};
   public static final int[] styleableV7 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968804, 2130968805,
           2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813,
           2130968814, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969055,
           2130969056, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249,
           2130969250, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969262,
           2130969263, 2130969266, 2130969397, 2130969398, 2130969399, 2130969400, 2130969408, 2130969409,
           2130969410, 2130969411, 2130969869, 2130969870, 2130969871, 2130969872, 2130969873, 2130969895,
           2130969896, 2130969897, 2130969908, 2130969909, 2130969910, 2130969967, 2130969975, 2130970022,
           2130970023, 2130970024, 2130970025, 2130970026, 2130970027, 2130970028, 2130970065, 2130970066,
           2130970067};
   public static final int[] styleableLowerQ9 = {16842804, 2130969251, 2130969252};
   /**
    * The block 2130969016 to 2130969021 sits at indices 5 to 10 here but at indices 3 to 8 in
    * styleableLowerA.
    */
   public static final int[] styleableLowerU9 = {16842927, 16843072, 2130968823, 2130968932, 2130968933, 2130969016, 2130969017, 2130969018,
           2130969019, 2130969020, 2130969021, 2130969635, 2130969637, 2130969709, 2130969718, 2130969828,
           2130969829, 2130969906, 2130970054, 2130970061, 2130970062, 2130970251, 2130970255, 2130970256,
           2130970257, 2130970258, 2130970259, 2130970260, 2130970262, 2130970263};
   public static final int[] styleableLowerV9 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968745};
   /**
    * Each entry here equals the one at the next index in styleableLowerE3, so index i here matches
    * index i + 1 there for i from 0 to 10.
    */
   public static final int[] styleableE9 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
           16843770, 16843840};
   public static final int[] styleableF9 = {16842960, 2130968721, 2130969009, 2130969010, 2130969148, 2130969543, 2130969761, 2130969874,
           2130970021, 2130970295, 2130970297};
   public static final int[] styleableG9 = {2130969013, 2130969931, 2130969932, 2130969933, 2130969934};
   public static final int[] styleableH9 = {16842752, 16842970, 2130969859, 2130969862, 2130970164};
   public static final int[] styleableI9 = {16842964, 2130968745, 2130968746};
   /**
    * This array has one lower-band element, so 0 is its only valid index.
    */
   public static final int[] styleableJ9 = {16842948};
   /**
    * This last array has three entries, all below 17000000, in ascending order.
    */
   public static final int[] styleableK9 = {16842960, 16842994, 16842995};
}
