/*
 * Named group codes from grNone 0 to grNorma 14, plain int constants with no behaviour.
 */
package lkds.alib;

public class CSymbolB {
    public
    static final int
    grNone    = 0,
    grAsk     = 1,
    grPirant  = 2,
    grMP      = 3,
    grStvol   = 4,
    grStop    = 5,
    grOpen    = 6,
    grOffLift = 7,
    grIdle    = 8,
    grErrLB   = 9,
    grNoLink  = 10,
    grOtis    = 11,
    grInform  = 12,
    grRezerv  = 13,
    grNorma   = 14
    ;
}
