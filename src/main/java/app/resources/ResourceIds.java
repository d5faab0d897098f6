/*
 * Pairs int arrays of attribute ids with int constants that give the slot of one id inside one
 * named array, as the class comment describes. The code only declares data: it has no methods, and
 * the only runtime state is the array objects. A caller reads styleableN[styleableNIndexK]. For
 * example, styleable19Index4 is 4, and styleable19[4] is 2130903128. Constants for different
 * arrays are interleaved in no fixed grouping, and many array numbers have no constants at all. So
 * look a constant up by its full name, never by the lines around it, and check it against its own
 * array after any edit.
 */
package app.resources;

/**
 * Attribute id arrays and, as styleableNIndexK, the position K of an attribute within array styleableN.
 */
public final class ResourceIds {

    /**
     * Each index constant is a static final int set from a literal, so Java treats it as a
     * compile-time constant and copies the number into any class that uses it. After changing one,
     * recompile those classes too, or they keep the old slot. Here slot 4 of styleable19 holds
     * 2130903128, and slot 5 (styleable19Index5) holds 2130903129.
     */
    public static final int styleable19Index4 = 4;
    /**
     * Reads styleable26[17], which is 2130903235. styleable26 has 42 entries, so its valid slots
     * run from 0 to 41, and the largest constant declared for it, styleable26Index41, stays inside
     * that range.
     */
    public static final int styleable26Index17 = 17;
    /**
     * styleable70 has four entries, and this class declares a constant for each of them (Index0 to
     * Index3). Index1 reaches 16843916 and Index2 reaches 2130903989.
     */
    public static final int styleable70Index1 = 1;
    /**
     * Same number as styleable26Index17 but a different array: styleable96[17] is 2130903608,
     * while styleable26[17] is 2130903235. A constant is only correct for the array named in it,
     * even when two constants hold equal values.
     */
    public static final int styleable96Index17 = 17;
    /**
     * styleable113[6] is 2130903431. That same id sits at slot 1 in styleable21, at slot 4 in
     * styleable46 and at slot 8 in styleable96. An id's slot is fixed per array, not across
     * arrays, so it cannot be reused from one array's constant.
     */
    public static final int styleable113Index6 = 6;
    /**
     * styleable123 has 16 entries. This class names slots 0 to 10, 12 and 14, so 11, 13 and 15
     * have no constant. Index12 reaches 2130903520 and Index14 reaches 2130904086.
     */
    public static final int styleable123Index12 = 12;
    /**
     * styleable125 is the longest array with constants here, at 67 entries (slots 0 to 66).
     * Index47 reads 2130903895, the entry right after 2130903894 at slot 46.
     */
    public static final int styleable125Index47 = 47;
    public static final int styleable19Index5 = 5;
    public static final int styleable26Index18 = 18;
    public static final int styleable70Index2 = 2;
    public static final int styleable96Index18 = 18;
    public static final int styleable113Index7 = 7;
    public static final int styleable123Index14 = 14;
    public static final int styleable125Index48 = 48;
    public static final int styleable19Index6 = 6;
    public static final int styleable26Index19 = 19;
    public static final int styleable70Index3 = 3;
    /**
     * styleable78 has just two entries. Index0 gives 2130903181 and styleable78Index1 gives
     * 2130904228. styleable76 holds the same two ids at slots 0 and 2, so the second one needs a
     * different constant there.
     */
    public static final int styleable78Index0 = 0;
    public static final int styleable96Index19 = 19;
    public static final int styleable125Index49 = 49;
    public static final int styleable19Index7 = 7;
    public static final int styleable26Index20 = 20;
    /**
     * styleable45 is {2130903136, 2130903137}, and styleable47 is {2130903136}. So
     * styleable45Index0 and styleable47Index0 both equal 0 and reach the same id. That holds only
     * while both arrays keep that id first.
     */
    public static final int styleable45Index0 = 0;
    public static final int styleable78Index1 = 1;
    public static final int styleable96Index20 = 20;
    public static final int styleable124Index0 = 0;
    public static final int styleable125Index50 = 50;
    public static final int styleable19Index8 = 8;
    public static final int styleable26Index21 = 21;
    public static final int styleable45Index1 = 1;
    /**
     * styleable71 has 21 entries. Its constants cover slots 0 to 16, then jump to 19 and 20; slots
     * 17 and 18 (2130903974, 2130903977) have none. Index0 reads 16842964.
     */
    public static final int styleable71Index0 = 0;
    public static final int styleable96Index21 = 21;
    public static final int styleable125Index51 = 51;
    public static final int styleable19Index9 = 9;
    public static final int styleable26Index22 = 22;
    public static final int styleable71Index1 = 1;
    /**
     * styleable79 is {2130903974, 2130903977}. That same pair appears next to each other inside
     * several longer arrays, for example styleable96 at slots 28–29 and styleable125 at 57–58.
     * This class declares no constant for those slots in either array.
     */
    public static final int styleable79Index0 = 0;
    public static final int styleable96Index22 = 22;
    /**
     * styleable125Index0 reaches 16842766, which is also slot 0 of styleable46, styleable84 and
     * styleable111. Slot 0 matches across those arrays only because each one begins with that id.
     */
    public static final int styleable125Index0 = 0;
    public static final int styleable125Index52 = 52;
    public static final int styleable19Index10 = 10;
    public static final int styleable26Index23 = 23;
    /**
     * styleable46 has 17 entries. Its constants name slots 0 to 12 plus 15 and 16, skipping 13 and
     * 14 (2130903974, 2130903977). Index15 reads 2130903984 and Index16 reads 2130904227.
     */
    public static final int styleable46Index0 = 0;
    public static final int styleable71Index2 = 2;
    public static final int styleable79Index1 = 1;
    public static final int styleable96Index23 = 23;
    public static final int styleable125Index1 = 1;
    public static final int styleable125Index53 = 53;
    public static final int styleable19Index11 = 11;
    public static final int styleable26Index24 = 24;
    public static final int styleable46Index1 = 1;
    public static final int styleable71Index3 = 3;
    public static final int styleable96Index24 = 24;
    public static final int styleable125Index2 = 2;
    public static final int styleable125Index54 = 54;
    public static final int styleable26Index25 = 25;
    public static final int styleable46Index2 = 2;
    public static final int styleable71Index4 = 4;
    /**
     * styleable80 and styleable81 differ only at slot 0: 16843958 against 16842804. Slots 1 and 2
     * hold the same ids in both (16844159, 2130903713), so Index1 and Index2 have equal values for
     * the two arrays.
     */
    public static final int styleable80Index0 = 0;
    public static final int styleable96Index25 = 25;
    public static final int styleable125Index3 = 3;
    public static final int styleable125Index55 = 55;
    public static final int styleable26Index26 = 26;
    public static final int styleable46Index3 = 3;
    public static final int styleable71Index5 = 5;
    public static final int styleable80Index1 = 1;
    public static final int styleable96Index26 = 26;
    public static final int styleable125Index4 = 4;
    public static final int styleable125Index56 = 56;
    public static final int styleable26Index27 = 27;
    public static final int styleable46Index4 = 4;
    public static final int styleable71Index6 = 6;
    public static final int styleable80Index2 = 2;
    public static final int styleable96Index27 = 27;
    /**
     * styleable121 is {16842754, 16842994, 16843087}, and Index0 to Index2 cover all three. Index2
     * reaches 16843087, which is also slot 5 of styleable26.
     */
    public static final int styleable121Index0 = 0;
    public static final int styleable125Index5 = 5;
    /**
     * The constants for styleable125 jump from Index56 to Index59. Index59 reads 2130904017,
     * because slots 57 and 58 hold 2130903974 and 2130903977, which get no constant here.
     */
    public static final int styleable125Index59 = 59;
    public static final int styleable26Index28 = 28;
    public static final int styleable46Index5 = 5;
    public static final int styleable71Index7 = 7;
    /**
     * Same kind of jump for styleable96: Index27 is followed by Index30. Slot 30 holds 2130904034,
     * and slots 28–29 hold the 2130903974/2130903977 pair, which has no constant here.
     */
    public static final int styleable96Index30 = 30;
    public static final int styleable121Index1 = 1;
    public static final int styleable125Index6 = 6;
    public static final int styleable125Index60 = 60;
    /**
     * styleable23 has 22 entries, and its constants name slots 0 to 20. Index0 reads 16843039 and
     * Index20 reads 2130903974, so the last slot (21, holding 2130903977) has no constant.
     */
    public static final int styleable23Index0 = 0;
    public static final int styleable26Index29 = 29;
    public static final int styleable46Index6 = 6;
    public static final int styleable71Index8 = 8;
    /**
     * styleable81 has three entries, and Index0 to Index2 cover all of them. Index0 reaches
     * 16842804, which is also slot 0 of styleable16, styleable17, styleable26 and styleable126.
     */
    public static final int styleable81Index0 = 0;
    public static final int styleable96Index31 = 31;
    public static final int styleable121Index2 = 2;
    public static final int styleable125Index7 = 7;
    public static final int styleable125Index61 = 61;
    public static final int styleable23Index1 = 1;
    public static final int styleable26Index30 = 30;
    public static final int styleable46Index7 = 7;
    public static final int styleable71Index9 = 9;
    public static final int styleable81Index1 = 1;
    public static final int styleable96Index32 = 32;
    public static final int styleable125Index8 = 8;
    public static final int styleable125Index62 = 62;
    public static final int styleable23Index2 = 2;
    public static final int styleable26Index31 = 31;
    public static final int styleable46Index8 = 8;
    public static final int styleable71Index10 = 10;
    public static final int styleable81Index2 = 2;
    public static final int styleable96Index33 = 33;
    /**
     * styleable122 has 26 entries, and each slot from 0 to 25 has a constant. The ids rise but
     * skip values (2130904074 at slot 21 is followed by 2130904076 at 22). So subtracting the
     * first id, 2130904053, gives 23 for 2130904076 instead of 22. Use the constants and do not
     * compute slots that way.
     */
    public static final int styleable122Index0 = 0;
    public static final int styleable125Index9 = 9;
    public static final int styleable125Index63 = 63;
    public static final int styleable23Index3 = 3;
    public static final int styleable26Index32 = 32;
    public static final int styleable46Index9 = 9;
    public static final int styleable71Index11 = 11;
    public static final int styleable96Index34 = 34;
    public static final int styleable122Index1 = 1;
    public static final int styleable125Index10 = 10;
    public static final int styleable125Index64 = 64;
    public static final int styleable23Index4 = 4;
    public static final int styleable26Index33 = 33;
    public static final int styleable46Index10 = 10;
    public static final int styleable71Index12 = 12;
    public static final int styleable122Index2 = 2;
    public static final int styleable125Index11 = 11;
    public static final int styleable125Index65 = 65;
    public static final int styleable23Index5 = 5;
    public static final int styleable26Index34 = 34;
    public static final int styleable46Index11 = 11;
    public static final int styleable71Index13 = 13;
    /**
     * styleable83 has five entries, and Index0 to Index4 cover every one. Index0 reads 2130903733
     * and Index4 reads 2130904172.
     */
    public static final int styleable83Index0 = 0;
    public static final int styleable122Index3 = 3;
    public static final int styleable125Index12 = 12;
    public static final int styleable125Index66 = 66;
    public static final int styleable23Index6 = 6;
    public static final int styleable26Index35 = 35;
    public static final int styleable46Index12 = 12;
    public static final int styleable71Index14 = 14;
    public static final int styleable83Index1 = 1;
    public static final int styleable122Index4 = 4;
    public static final int styleable125Index13 = 13;
    public static final int styleable23Index7 = 7;
    public static final int styleable26Index36 = 36;
    public static final int styleable46Index15 = 15;
    public static final int styleable71Index15 = 15;
    public static final int styleable83Index2 = 2;
    public static final int styleable122Index5 = 5;
    public static final int styleable125Index14 = 14;
    /**
     * styleable126 is {16842804, 2130903443, 2130903444}, and Index0 to Index2 cover it fully.
     */
    public static final int styleable126Index0 = 0;
    public static final int styleable23Index8 = 8;
    public static final int styleable26Index37 = 37;
    public static final int styleable46Index16 = 16;
    public static final int styleable71Index16 = 16;
    public static final int styleable83Index3 = 3;
    public static final int styleable122Index6 = 6;
    public static final int styleable125Index15 = 15;
    public static final int styleable126Index1 = 1;
    public static final int styleable23Index9 = 9;
    /**
     * Index39 reads 2130903984 from styleable26. Slot 38 (2130903977) is skipped, and so is slot 2
     * (16842904), so the constants for this array are not a continuous run.
     */
    public static final int styleable26Index39 = 39;
    /**
     * The constants for styleable71 resume at 19 after stopping at 16. Slot 19 holds 2130904031,
     * and slot 20 (styleable71Index20) holds 2130904032.
     */
    public static final int styleable71Index19 = 19;
    public static final int styleable83Index4 = 4;
    public static final int styleable122Index7 = 7;
    public static final int styleable125Index16 = 16;
    public static final int styleable126Index2 = 2;
    public static final int styleable23Index10 = 10;
    public static final int styleable26Index40 = 40;
    /**
     * styleable47 has a single entry, so its only valid slot is 0. Any other index on it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int styleable47Index0 = 0;
    public static final int styleable71Index20 = 20;
    /**
     * styleable102 is {2130903777}. The same id is slot 1 of styleable30, which styleable30Index1
     * names.
     */
    public static final int styleable102Index0 = 0;
    public static final int styleable122Index8 = 8;
    public static final int styleable125Index17 = 17;
    public static final int styleable23Index11 = 11;
    public static final int styleable26Index41 = 41;
    public static final int styleable122Index9 = 9;
    public static final int styleable125Index18 = 18;
    public static final int styleable23Index12 = 12;
    /**
     * styleable48 is {2130903615, 2130903714}, and Index0 and Index1 cover both.
     */
    public static final int styleable48Index0 = 0;
    /**
     * styleable72 is {2130903218, 2130903971, 2130903993}. Its last two ids also appear in
     * styleable27 but at slots 4 and 6, so styleable72Index1 and styleable27Index4 reach the same
     * id through different numbers.
     */
    public static final int styleable72Index0 = 0;
    public static final int styleable122Index10 = 10;
    public static final int styleable125Index19 = 19;
    public static final int styleable23Index13 = 13;
    /**
     * styleable27 has seven entries, and Index0 to Index6 cover them all. Index0 reads 2130903219.
     */
    public static final int styleable27Index0 = 0;
    public static final int styleable48Index1 = 1;
    public static final int styleable72Index1 = 1;
    public static final int styleable122Index11 = 11;
    public static final int styleable125Index20 = 20;
    public static final int styleable23Index14 = 14;
    public static final int styleable27Index1 = 1;
    public static final int styleable72Index2 = 2;
    public static final int styleable122Index12 = 12;
    public static final int styleable125Index21 = 21;
    public static final int styleable23Index15 = 15;
    public static final int styleable27Index2 = 2;
    /**
     * styleable106 holds one id, 2130903590, so slot 0 is its only valid index.
     */
    public static final int styleable106Index0 = 0;
    public static final int styleable122Index13 = 13;
    public static final int styleable125Index22 = 22;
    public static final int styleable23Index16 = 16;
    public static final int styleable27Index3 = 3;
    /**
     * For styleable73 (10 entries) the constants start at Index1, which reads 2130903384, and they
     * skip Index5 (2130903869). So slots 0 and 5 have no constant here.
     */
    public static final int styleable73Index1 = 1;
    public static final int styleable122Index14 = 14;
    public static final int styleable125Index23 = 23;
    public static final int styleable23Index17 = 17;
    public static final int styleable27Index4 = 4;
    /**
     * styleable51 is {16843017, 16843264, 2130903532}, and Index0 to Index2 cover all three.
     */
    public static final int styleable51Index0 = 0;
    public static final int styleable73Index2 = 2;
    /**
     * styleable107 holds only 2130903143, which is also slot 9 of styleable23 (styleable23Index9).
     */
    public static final int styleable107Index0 = 0;
    public static final int styleable122Index15 = 15;
    public static final int styleable125Index24 = 24;
    public static final int styleable23Index18 = 18;
    public static final int styleable27Index5 = 5;
    public static final int styleable51Index1 = 1;
    public static final int styleable73Index3 = 3;
    public static final int styleable122Index16 = 16;
    public static final int styleable125Index25 = 25;
    public static final int styleable23Index19 = 19;
    public static final int styleable27Index6 = 6;
    public static final int styleable51Index2 = 2;
    public static final int styleable73Index4 = 4;
    public static final int styleable122Index17 = 17;
    public static final int styleable125Index26 = 26;
    public static final int styleable23Index20 = 20;
    public static final int styleable73Index6 = 6;
    /**
     * styleable109 has ten entries, and Index0 to Index9 cover them all. The ids skip 2130903356,
     * so slot 5 holds 2130903357 rather than the value the run of ids would suggest.
     */
    public static final int styleable109Index0 = 0;
    public static final int styleable122Index18 = 18;
    public static final int styleable125Index27 = 27;
    public static final int styleable73Index7 = 7;
    public static final int styleable109Index1 = 1;
    public static final int styleable122Index19 = 19;
    public static final int styleable125Index28 = 28;
    /**
     * styleable29 is {2130903260, 2130903263}, and Index0 and Index1 cover both.
     */
    public static final int styleable29Index0 = 0;
    public static final int styleable73Index8 = 8;
    public static final int styleable109Index2 = 2;
    public static final int styleable122Index20 = 20;
    public static final int styleable125Index29 = 29;
    public static final int styleable29Index1 = 1;
    public static final int styleable73Index9 = 9;
    /**
     * styleable96Index0 reads 16842931, which is also the only entry of styleable2 and slot 0 of
     * styleable40 and styleable65.
     */
    public static final int styleable96Index0 = 0;
    public static final int styleable109Index3 = 3;
    public static final int styleable122Index21 = 21;
    public static final int styleable125Index30 = 30;
    /**
     * styleable26Index0 reads 16842804. Its neighbour styleable26Index1 reads 16842901, and no
     * constant names slot 2.
     */
    public static final int styleable26Index0 = 0;
    public static final int styleable96Index1 = 1;
    public static final int styleable109Index4 = 4;
    public static final int styleable122Index22 = 22;
    public static final int styleable125Index31 = 31;
    public static final int styleable26Index1 = 1;
    /**
     * styleable30 is {2130903261, 2130903777, 2130903972}, and Index0 to Index2 cover it.
     */
    public static final int styleable30Index0 = 0;
    /**
     * styleable74 has ten entries, and each slot has a constant. Slots 0 to 3 hold 16843191 to
     * 16843194, which are also slots 1 to 4 of styleable71, so the same id needs a constant one
     * lower here.
     */
    public static final int styleable74Index0 = 0;
    public static final int styleable96Index2 = 2;
    public static final int styleable109Index5 = 5;
    public static final int styleable122Index23 = 23;
    public static final int styleable125Index32 = 32;
    public static final int styleable26Index3 = 3;
    public static final int styleable30Index1 = 1;
    public static final int styleable74Index1 = 1;
    public static final int styleable96Index3 = 3;
    public static final int styleable109Index6 = 6;
    public static final int styleable122Index24 = 24;
    public static final int styleable125Index33 = 33;
    /**
     * styleable13 is {2130903706, 2130903707, 2130903708}, and Index0 to Index2 cover it.
     */
    public static final int styleable13Index0 = 0;
    public static final int styleable26Index4 = 4;
    public static final int styleable30Index2 = 2;
    public static final int styleable74Index2 = 2;
    public static final int styleable96Index4 = 4;
    public static final int styleable109Index7 = 7;
    public static final int styleable122Index25 = 25;
    public static final int styleable125Index34 = 34;
    public static final int styleable13Index1 = 1;
    public static final int styleable26Index5 = 5;
    public static final int styleable74Index3 = 3;
    public static final int styleable96Index5 = 5;
    public static final int styleable109Index8 = 8;
    public static final int styleable125Index35 = 35;
    public static final int styleable13Index2 = 2;
    public static final int styleable26Index6 = 6;
    public static final int styleable74Index4 = 4;
    public static final int styleable96Index6 = 6;
    public static final int styleable109Index9 = 9;
    /**
     * styleable123Index0 reads 16842901, which is also slot 1 of styleable26, so the two arrays
     * use different numbers for it.
     */
    public static final int styleable123Index0 = 0;
    public static final int styleable125Index36 = 36;
    public static final int styleable26Index7 = 7;
    public static final int styleable74Index5 = 5;
    public static final int styleable96Index7 = 7;
    public static final int styleable123Index1 = 1;
    public static final int styleable125Index37 = 37;
    public static final int styleable26Index8 = 8;
    public static final int styleable74Index6 = 6;
    public static final int styleable96Index8 = 8;
    public static final int styleable123Index2 = 2;
    public static final int styleable125Index38 = 38;
    public static final int styleable26Index9 = 9;
    public static final int styleable74Index7 = 7;
    public static final int styleable96Index9 = 9;
    public static final int styleable123Index3 = 3;
    public static final int styleable125Index39 = 39;
    public static final int styleable26Index10 = 10;
    public static final int styleable74Index8 = 8;
    public static final int styleable96Index10 = 10;
    public static final int styleable123Index4 = 4;
    public static final int styleable125Index40 = 40;
    public static final int styleable26Index11 = 11;
    public static final int styleable74Index9 = 9;
    public static final int styleable96Index11 = 11;
    /**
     * styleable113 has eight entries, and Index0 to Index7 cover every slot. Index0 reads
     * 16843039.
     */
    public static final int styleable113Index0 = 0;
    public static final int styleable123Index5 = 5;
    public static final int styleable125Index41 = 41;
    public static final int styleable26Index12 = 12;
    public static final int styleable96Index12 = 12;
    public static final int styleable113Index1 = 1;
    public static final int styleable123Index6 = 6;
    public static final int styleable125Index42 = 42;
    /**
     * styleable19 has twelve entries, and each one has a constant from Index0 to Index11. Index0
     * reads 2130903114 and Index11 reads 2130904232.
     */
    public static final int styleable19Index0 = 0;
    public static final int styleable26Index13 = 13;
    public static final int styleable96Index13 = 13;
    public static final int styleable113Index2 = 2;
    public static final int styleable123Index7 = 7;
    public static final int styleable125Index43 = 43;
    public static final int styleable19Index1 = 1;
    public static final int styleable26Index14 = 14;
    /**
     * styleable76 is {2130903181, 2130903212, 2130904228}. Index0 to Index2 cover it, and Index2
     * reaches the same id as styleable78Index1.
     */
    public static final int styleable76Index0 = 0;
    public static final int styleable96Index14 = 14;
    public static final int styleable113Index3 = 3;
    public static final int styleable123Index8 = 8;
    public static final int styleable125Index44 = 44;
    public static final int styleable19Index2 = 2;
    public static final int styleable26Index15 = 15;
    public static final int styleable76Index1 = 1;
    public static final int styleable96Index15 = 15;
    public static final int styleable113Index4 = 4;
    public static final int styleable123Index9 = 9;
    public static final int styleable125Index45 = 45;
    public static final int styleable19Index3 = 3;
    public static final int styleable26Index16 = 16;
    /**
     * styleable70Index0 reads 16843296, the first of its four entries.
     */
    public static final int styleable70Index0 = 0;
    public static final int styleable76Index2 = 2;
    public static final int styleable96Index16 = 16;
    public static final int styleable113Index5 = 5;
    public static final int styleable123Index10 = 10;
    public static final int styleable125Index46 = 46;

    /**
     * The arrays are public static final, but final fixes only the reference. Any code can still
     * write an element, and every reader sees that change because each array is a single shared
     * object. Every index constant assumes its array keeps its current order and length.
     * styleable1 has 29 entries, and this class declares no constants for it.
     */
    public static final int[] styleable1 = {2130903113, 2130903120, 2130903121, 2130903334, 2130903335, 2130903336, 2130903337, 2130903338, 2130903339, 2130903377, 2130903399, 2130903400, 2130903431, 2130903545, 2130903552, 2130903558, 2130903559, 2130903563, 2130903583, 2130903604, 2130903732, 2130903864, 2130903920, 2130903928, 2130903929, 2130904039, 2130904043, 2130904171, 2130904184};
    /**
     * A single-entry array whose id, 16842931, is also slot 0 of styleable40, styleable65 and
     * styleable96.
     */
    public static final int[] styleable2 = {16842931};
    public static final int[] styleable3 = {16843071};
    /**
     * styleable4 has length 0, so reading any slot throws ArrayIndexOutOfBoundsException. No index
     * constant names this array.
     */
    public static final int[] styleable4 = {};
    /**
     * styleable5 begins with the same two ids as styleable1 (2130903113, 2130903120). Later
     * entries drift apart, though: 2130904043 is slot 4 here but slot 26 in styleable1.
     */
    public static final int[] styleable5 = {2130903113, 2130903120, 2130903271, 2130903545, 2130904043, 2130904184};
    public static final int[] styleable6 = {2130903456, 2130903589};
    public static final int[] styleable7 = {16842994, 2130903176, 2130903177, 2130903720, 2130903721, 2130903859, 2130903987, 2130903991};
    /**
     * styleable8 holds the same six ids in the same order as styleable116. Each initializer builds
     * its own array object, so a write to one leaves the other unchanged.
     */
    public static final int[] styleable8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] styleable9 = {16842960, 16843161};
    public static final int[] styleable10 = {16843161, 16843849, 16843850, 16843851};
    public static final int[] styleable11 = {16842964, 16843919, 16844096, 2130903431, 2130903457, 2130903710, 2130903711, 2130904029};
    public static final int[] styleable12 = {2130904023, 2130904024, 2130904026, 2130904027};
    public static final int[] styleable13 = {2130903706, 2130903707, 2130903708};
    public static final int[] styleable14 = {16843033, 2130904013, 2130904169, 2130904170};
    public static final int[] styleable15 = {16843074, 2130904165, 2130904166, 2130904167};
    public static final int[] styleable16 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] styleable17 = {16842804, 2130903107, 2130903108, 2130903109, 2130903110, 2130903111, 2130903412, 2130903413, 2130903414, 2130903415, 2130903417, 2130903418, 2130903419, 2130903420, 2130903435, 2130903488, 2130903520, 2130903529, 2130903630, 2130903713, 2130904086, 2130904141};
    /**
     * styleable18 is long and has no index constants here. Its first two ids are below 2130903043,
     * and the rest run upward from there.
     */
    public static final int[] styleable18 = {16842839, 16842926, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903055, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903075, 2130903080, 2130903082, 2130903083, 2130903084, 2130903085, 2130903106, 2130903151, 2130903169, 2130903170, 2130903171, 2130903172, 2130903173, 2130903179, 2130903180, 2130903217, 2130903227, 2130903284, 2130903285, 2130903286, 2130903288, 2130903289, 2130903290, 2130903291, 2130903308, 2130903310, 2130903321, 2130903349, 2130903396, 2130903397, 2130903398, 2130903402, 2130903407, 2130903424, 2130903425, 2130903428, 2130903429, 2130903430, 2130903558, 2130903576, 2130903716, 2130903717, 2130903718, 2130903719, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903891, 2130903892, 2130903893, 2130903919, 2130903921, 2130903936, 2130903938, 2130903939, 2130903940, 2130903965, 2130903968, 2130903969, 2130903970, 2130904001, 2130904002, 2130904051, 2130904109, 2130904111, 2130904112, 2130904113, 2130904115, 2130904116, 2130904117, 2130904118, 2130904129, 2130904130, 2130904186, 2130904187, 2130904190, 2130904191, 2130904233, 2130904247, 2130904248, 2130904249, 2130904250, 2130904251, 2130904252, 2130904253, 2130904254, 2130904255, 2130904256};
    /**
     * Each slot of this array has a constant named styleable19IndexK (K from 0 to 11), so
     * inserting or removing an id would shift every later constant.
     */
    public static final int[] styleable19 = {2130903114, 2130903124, 2130903125, 2130903127, 2130903128, 2130903129, 2130903560, 2130903561, 2130903789, 2130903871, 2130904231, 2130904232};
    public static final int[] styleable20 = {16843065, 2130903550, 2130903584, 2130903803, 2130903980, 2130903982, 2130904199, 2130904202, 2130904204};
    public static final int[] styleable21 = {2130903122, 2130903431, 2130903474, 2130903475, 2130903476, 2130903477, 2130903478, 2130903553, 2130903863, 2130903884, 2130903886, 2130903887};
    public static final int[] styleable22 = {16843072, 2130903598};
    /**
     * The array behind the styleable23IndexK constants. Slot 21 is its final entry, 2130903977,
     * and none of those constants reach it.
     */
    public static final int[] styleable23 = {16843039, 16843040, 16843840, 2130903122, 2130903138, 2130903139, 2130903140, 2130903141, 2130903142, 2130903144, 2130903145, 2130903146, 2130903537, 2130903739, 2130903740, 2130903741, 2130903884, 2130903886, 2130903887, 2130903890, 2130903974, 2130903977};
    public static final int[] styleable24 = {2130903086};
    public static final int[] styleable25 = {16843071, 16843072, 2130903194, 2130903195, 2130903196, 2130903198, 2130903199, 2130903200, 2130903340, 2130903341, 2130903343, 2130903344, 2130903346};
    /**
     * Backs the styleable26IndexK constants. Its ids ascend, so adding one in the middle would
     * shift every later slot by one, and the constants from that point would then reach the wrong
     * id.
     */
    public static final int[] styleable26 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903220, 2130903221, 2130903225, 2130903226, 2130903228, 2130903229, 2130903230, 2130903232, 2130903233, 2130903234, 2130903235, 2130903236, 2130903237, 2130903238, 2130903243, 2130903244, 2130903245, 2130903247, 2130903264, 2130903265, 2130903266, 2130903267, 2130903268, 2130903269, 2130903270, 2130903445, 2130903551, 2130903564, 2130903568, 2130903952, 2130903974, 2130903977, 2130903984, 2130904131, 2130904146};
    public static final int[] styleable27 = {2130903219, 2130903239, 2130903240, 2130903241, 2130903971, 2130903992, 2130903993};
    public static final int[] styleable28 = {2130903585, 2130903587, 2130903588};
    public static final int[] styleable29 = {2130903260, 2130903263};
    public static final int[] styleable30 = {2130903261, 2130903777, 2130903972};
    public static final int[] styleable31 = {2130903275, 2130903276, 2130903277, 2130903347, 2130903459, 2130903460, 2130903461, 2130903462, 2130903463, 2130903464, 2130903465, 2130903466, 2130903473, 2130903531, 2130903792, 2130903960, 2130903962, 2130904030, 2130904171, 2130904173, 2130904174, 2130904181, 2130904185};
    public static final int[] styleable32 = {2130903644, 2130903645};
    public static final int[] styleable33 = {16843173, 16843551, 16844359, 2130903087, 2130903626};
    public static final int[] styleable34 = {16843015, 2130903174, 2130903181, 2130903182};
    /**
     * styleable35 and styleable38 share a long common run, but styleable38 puts 16843189 and
     * 16843190 at slots 13 and 14. That is why 16843551, which is slot 13 here, becomes slot 15
     * there. Neither array has index constants in this class.
     */
    public static final int[] styleable35 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903092, 2130903093, 2130903133, 2130903134, 2130903135, 2130903213, 2130903329, 2130903330, 2130903411, 2130903500, 2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903540, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903704, 2130903709, 2130903853, 2130903854, 2130903899, 2130903906, 2130903912, 2130903930, 2130903931, 2130903932, 2130904207, 2130904209, 2130904211, 2130904238};
    public static final int[] styleable36 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903133, 2130903134, 2130903135, 2130903213, 2130903252, 2130903253, 2130903254, 2130903255, 2130903256, 2130903326, 2130903329, 2130903330, 2130903500, 2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903540, 2130903638, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903704, 2130903705, 2130903709};
    public static final int[] styleable37 = {2130903332, 2130903911};
    public static final int[] styleable38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903092, 2130903093, 2130903133, 2130903134, 2130903135, 2130903213, 2130903325, 2130903329, 2130903330, 2130903394, 2130903411, 2130903500, 2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903540, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903688, 2130903689, 2130903690, 2130903691, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903704, 2130903709, 2130903853, 2130903854, 2130903899, 2130903906, 2130903912, 2130903932, 2130904209, 2130904211};
    public static final int[] styleable39 = {2130903625, 2130904028};
    public static final int[] styleable40 = {16842931, 2130903641, 2130903642, 2130903643, 2130903692, 2130903702, 2130903703};
    public static final int[] styleable41 = {2130903104, 2130903371, 2130903372, 2130903373, 2130903374, 2130903375, 2130903376, 2130903378, 2130903379, 2130903380, 2130903800};
    public static final int[] styleable42 = {2130903100, 2130903101, 2130903131, 2130903283, 2130903416, 2130903536, 2130904000, 2130904153};
    public static final int[] styleable43 = {2130903431};
    public static final int[] styleable44 = {2130903274, 2130903431, 2130903467, 2130903551, 2130903984, 2130903988};
    public static final int[] styleable45 = {2130903136, 2130903137};
    /**
     * Backs the styleable46IndexK constants. 16842766 sits at slot 0, and 2130904227 at slot 16 is
     * the last entry.
     */
    public static final int[] styleable46 = {16842766, 2130903122, 2130903123, 2130903150, 2130903431, 2130903445, 2130903479, 2130903480, 2130903551, 2130903562, 2130903791, 2130903926, 2130903952, 2130903974, 2130903977, 2130903984, 2130904227};
    public static final int[] styleable47 = {2130903136};
    public static final int[] styleable48 = {2130903615, 2130903714};
    public static final int[] styleable49 = {2130903521, 2130903522, 2130903523, 2130903524, 2130903525, 2130903526, 2130903527};
    public static final int[] styleable50 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903519, 2130903528, 2130903529, 2130903530, 2130904216};
    public static final int[] styleable51 = {16843017, 16843264, 2130903532};
    public static final int[] styleable52 = {16842755, 16842960, 16842961};
    public static final int[] styleable53 = {16842755, 16842961};
    public static final int[] styleable54 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] styleable55 = {16843173, 16844052};
    public static final int[] styleable56 = {2130903089, 2130903147, 2130903168, 2130903348, 2130903368, 2130903577, 2130903578, 2130903580, 2130903581, 2130903881, 2130903954, 2130903955, 2130903957, 2130904240};
    public static final int[] styleable57 = {2130903739, 2130903740, 2130903741, 2130903884, 2130903886, 2130903887, 2130903890};
    public static final int[] styleable58 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903370, 2130903535, 2130903853, 2130903855, 2130904207, 2130904209, 2130904211};
    public static final int[] styleable59 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903370, 2130903535, 2130903853, 2130903855, 2130904209, 2130904211, 2130904242, 2130904243, 2130904244, 2130904245, 2130904246};
    public static final int[] styleable60 = {2130903370, 2130903411, 2130903535, 2130903623, 2130903855, 2130903899, 2130903901, 2130903902, 2130903903, 2130903904, 2130903994, 2130904209};
    public static final int[] styleable61 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903370, 2130903535, 2130903853, 2130903855, 2130904209, 2130904211, 2130904241, 2130904242, 2130904243, 2130904244, 2130904245};
    public static final int[] styleable62 = {2130903535, 2130903855, 2130903856, 2130903857, 2130903873, 2130903875, 2130903876, 2130904213, 2130904214, 2130904215, 2130904235, 2130904236, 2130904237};
    public static final int[] styleable63 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903133, 2130903134, 2130903135, 2130903213, 2130903329, 2130903330, 2130903540, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903704, 2130903709, 2130903790, 2130903794, 2130903802, 2130903806};
    public static final int[] styleable64 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903400, 2130903405, 2130903795, 2130903983};
    public static final int[] styleable65 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] styleable66 = {2130903582, 2130903586};
    public static final int[] styleable67 = {16843436, 16843437};
    public static final int[] styleable68 = {2130903115, 2130903116, 2130903117, 2130903118};
    public static final int[] styleable69 = {2130903749, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754};
    /**
     * Backs styleable70Index0 to Index3. Its two small ids come first, followed by 2130903989 and
     * 2130903990.
     */
    public static final int[] styleable70 = {16843296, 16843916, 2130903989, 2130903990};
    /**
     * Backs the styleable71IndexK constants. Slots 17 and 18 hold 2130903974 and 2130903977, which
     * are not reached by name.
     */
    public static final int[] styleable71 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903122, 2130903123, 2130903356, 2130903431, 2130903563, 2130903565, 2130903566, 2130903567, 2130903569, 2130903570, 2130903952, 2130903974, 2130903977, 2130904031, 2130904032};
    public static final int[] styleable72 = {2130903218, 2130903971, 2130903993};
    /**
     * Backs the styleable73IndexK constants. Slot 0 holds 16843277, and slot 9 holds 2130904260.
     */
    public static final int[] styleable73 = {16843277, 2130903384, 2130903385, 2130903386, 2130903387, 2130903869, 2130903937, 2130904258, 2130904259, 2130904260};
    public static final int[] styleable74 = {16843191, 16843192, 16843193, 16843194, 2130903596, 2130903608, 2130903609, 2130903616, 2130903617, 2130903621};
    public static final int[] styleable75 = {16843237, 2130903197, 2130903220, 2130903222, 2130903223, 2130903224, 2130903225, 2130903952, 2130903974, 2130903977, 2130904025, 2130904031, 2130904032};
    public static final int[] styleable76 = {2130903181, 2130903212, 2130904228};
    public static final int[] styleable77 = {2130903401, 2130903403, 2130903404, 2130903406, 2130903631};
    public static final int[] styleable78 = {2130903181, 2130904228};
    public static final int[] styleable79 = {2130903974, 2130903977};
    public static final int[] styleable80 = {16843958, 16844159, 2130903713};
    public static final int[] styleable81 = {16842804, 16844159, 2130903713};
    public static final int[] styleable82 = {2130903262, 2130903624};
    public static final int[] styleable83 = {2130903733, 2130903735, 2130903863, 2130904040, 2130904172};
    public static final int[] styleable84 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] styleable85 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903056, 2130903076, 2130903078, 2130903088, 2130903333, 2130903569, 2130903570, 2130903872, 2130903981, 2130904193};
    public static final int[] styleable86 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903925, 2130904033};
    public static final int[] styleable87 = {2130903807, 2130903808, 2130903809, 2130903810, 2130903811, 2130903812};
    public static final int[] styleable88 = {2130903092, 2130903093, 2130903411, 2130903852, 2130903854, 2130903899, 2130903930, 2130903931, 2130903932, 2130904209};
    public static final int[] styleable89 = {2130903874, 2130903877};
    public static final int[] styleable90 = {2130903097, 2130903369, 2130903638, 2130903813, 2130903853, 2130903985};
    public static final int[] styleable91 = {2130903388, 2130903639};
    public static final int[] styleable92 = {2130904083, 2130904084, 2130904085};
    public static final int[] styleable93 = {16843093, 16843097, 16843173, 2130903738, 2130903974};
    public static final int[] styleable94 = {2130903122, 2130903431, 2130903594, 2130903595, 2130903600, 2130903601, 2130903605, 2130903606, 2130903607, 2130903619, 2130903620, 2130903621, 2130903629, 2130903796};
    public static final int[] styleable95 = {2130903544, 2130903603, 2130903797, 2130903884, 2130903890};
    /**
     * Backs the styleable96IndexK constants. It has 35 entries, so styleable96Index34, which reads
     * 2130904194, is its last valid slot.
     */
    public static final int[] styleable96 = {16842931, 16842964, 16842973, 16843039, 2130903153, 2130903403, 2130903404, 2130903422, 2130903431, 2130903544, 2130903595, 2130903597, 2130903599, 2130903600, 2130903601, 2130903602, 2130903607, 2130903608, 2130903609, 2130903610, 2130903611, 2130903612, 2130903613, 2130903614, 2130903618, 2130903621, 2130903622, 2130903796, 2130903974, 2130903977, 2130904034, 2130904035, 2130904036, 2130904037, 2130904194};
    public static final int[] styleable97 = {2130903259, 2130904081};
    public static final int[] styleable98 = {2130903105, 2130903408, 2130903409, 2130903410, 2130903712, 2130903786, 2130903793, 2130903858, 2130903867, 2130903879, 2130903953, 2130904008, 2130904009, 2130904010, 2130904011, 2130904012, 2130904195, 2130904196, 2130904197};
    public static final int[] styleable99 = {16843126, 16843465, 2130903880};
    public static final int[] styleable100 = {2130904022};
    public static final int[] styleable101 = {16842972, 16843551, 2130903680, 2130903853, 2130904238};
    public static final int[] styleable102 = {2130903777};
    public static final int[] styleable103 = {2130903804, 2130904230};
    public static final int[] styleable104 = {2130903883, 2130903889};
    public static final int[] styleable105 = {16842948, 16842987, 16842993, 2130903481, 2130903482, 2130903483, 2130903484, 2130903485, 2130903640, 2130903951, 2130903999, 2130904014};
    public static final int[] styleable106 = {2130903590};
    public static final int[] styleable107 = {2130903143};
    public static final int[] styleable108 = {16842970, 16843039, 16843296, 16843364, 2130903264, 2130903324, 2130903390, 2130903538, 2130903571, 2130903637, 2130903933, 2130903934, 2130903963, 2130903964, 2130904038, 2130904047, 2130904239};
    /**
     * Backs styleable109Index0 to Index9. The ten ids run from 2130903351 to 2130903361.
     */
    public static final int[] styleable109 = {2130903351, 2130903352, 2130903353, 2130903354, 2130903355, 2130903357, 2130903358, 2130903359, 2130903360, 2130903361};
    public static final int[] styleable110 = {2130903340, 2130903341, 2130903342, 2130903343, 2130903344, 2130903345, 2130903346, 2130903974, 2130903977, 2130904031, 2130904032};
    public static final int[] styleable111 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130903542, 2130903543, 2130903627, 2130903628, 2130904154, 2130904155, 2130904156, 2130904157, 2130904158, 2130904162, 2130904163, 2130904164, 2130904168, 2130904199, 2130904200, 2130904201, 2130904203};
    public static final int[] styleable112 = {2130903996, 2130903997, 2130903998};
    /**
     * Backs styleable113Index0 to Index7. 2130903431, at slot 6, is one of the ids that recur most
     * often across these arrays.
     */
    public static final int[] styleable113 = {16843039, 2130903077, 2130903094, 2130903119, 2130903122, 2130903123, 2130903431, 2130903787};
    public static final int[] styleable114 = {16842930, 16843126, 16843131, 16843362, 2130903920};
    public static final int[] styleable115 = {16842960, 2130903331};
    /**
     * Has the same content and order as styleable8 but is a separate array object, so the slot
     * numbers match as long as neither array is written.
     */
    public static final int[] styleable116 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] styleable117 = {16843161};
    public static final int[] styleable118 = {2130903391};
    public static final int[] styleable119 = {16843044, 16843045, 16843074, 2130903986, 2130904007, 2130904049, 2130904050, 2130904052, 2130904159, 2130904160, 2130904161, 2130904198, 2130904205, 2130904206};
    public static final int[] styleable120 = {2130904228};
    public static final int[] styleable121 = {16842754, 16842994, 16843087};
    /**
     * Backs styleable122Index0 to Index25. Its ids skip 2130904075 and 2130904077, which is why
     * the slots can't be worked out by arithmetic.
     */
    public static final int[] styleable122 = {2130904053, 2130904054, 2130904055, 2130904056, 2130904057, 2130904058, 2130904059, 2130904060, 2130904061, 2130904062, 2130904063, 2130904064, 2130904065, 2130904066, 2130904067, 2130904068, 2130904069, 2130904070, 2130904071, 2130904072, 2130904073, 2130904074, 2130904076, 2130904078, 2130904079, 2130904080};
    /**
     * Backs the styleable123IndexK constants. Framework-range ids fill slots 0 to 11, and larger
     * ids fill slots 12 to 15.
     */
    public static final int[] styleable123 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903520, 2130903529, 2130904086, 2130904141};
    public static final int[] styleable124 = {2130904136};
    /**
     * Backs the styleable125IndexK constants. With 67 entries, slot 66 (2130904046) is its last
     * valid slot.
     */
    public static final int[] styleable125 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903157, 2130903158, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903164, 2130903165, 2130903166, 2130903167, 2130903362, 2130903363, 2130903364, 2130903365, 2130903366, 2130903367, 2130903437, 2130903438, 2130903439, 2130903440, 2130903441, 2130903442, 2130903448, 2130903449, 2130903450, 2130903451, 2130903452, 2130903453, 2130903454, 2130903458, 2130903546, 2130903547, 2130903548, 2130903549, 2130903554, 2130903555, 2130903556, 2130903557, 2130903894, 2130903895, 2130903896, 2130903897, 2130903898, 2130903908, 2130903909, 2130903910, 2130903922, 2130903923, 2130903924, 2130903974, 2130903977, 2130904017, 2130904018, 2130904019, 2130904020, 2130904021, 2130904044, 2130904045, 2130904046};
    /**
     * Backs styleable126Index0 to Index2.
     */
    public static final int[] styleable126 = {16842804, 2130903443, 2130903444};
    /**
     * styleable127 has 30 entries and no index constants in this class. Several of its ids
     * (2130903334 to 2130903339) also appear in styleable1 at slots 3 to 8, but at different slots
     * here.
     */
    public static final int[] styleable127 = {16842927, 16843072, 2130903175, 2130903272, 2130903273, 2130903334, 2130903335, 2130903336, 2130903337, 2130903338, 2130903339, 2130903732, 2130903734, 2130903788, 2130903796, 2130903861, 2130903862, 2130903920, 2130904039, 2130904041, 2130904042, 2130904171, 2130904175, 2130904176, 2130904177, 2130904178, 2130904179, 2130904180, 2130904182, 2130904183};
    public static final int[] styleable128 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903122};
    public static final int[] styleable129 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130904207};
    public static final int[] styleable130 = {16842960, 2130903112, 2130903327, 2130903328, 2130903426, 2130903639, 2130903850, 2130903899, 2130904015, 2130904208, 2130904210};
    public static final int[] styleable131 = {2130903331, 2130903946, 2130903947, 2130903948, 2130903949};
    public static final int[] styleable132 = {16842752, 16842970, 2130903885, 2130903888, 2130904151};
    public static final int[] styleable133 = {16842964, 2130903122, 2130903123};
    public static final int[] styleable134 = {16842948};
    /**
     * The last array in the class, {16842960, 16842994, 16842995}, with no index constants.
     * 16842960 is also slot 0 of styleable115 and styleable130.
     */
    public static final int[] styleable135 = {16842960, 16842994, 16842995};
}
