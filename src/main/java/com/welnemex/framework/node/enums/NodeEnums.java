/*
 * Maps the raw integer codes used for modules to enum constants and back. ModuleType.fromInteger
 * turns a type code into a constant. ModuleSubType.fromInteger then needs that constant together
 * with a raw subtype code, because the same subtype number means different things for different
 * types. QuietModeSetting converts in both directions and uses 255 for anything it does not
 * recognise. ModuleLocation carries no codes.
 */
package com.welnemex.framework.node.enums;

import android.support.annotation.NonNull;

public class NodeEnums {
    public enum ModuleLocation {
        Motion,
        PortA,
        PortB
    }

    /**
     * Each constant holds its code, but declaration order does not follow code order. CHROMA has
     * code 4 yet sits at ordinal 6, after CLIMAPRO, so compare codes and never ordinal().
     */
    public enum ModuleType {
        LUMA(0),
        CLIMA(1),
        THERMA(2),
        OXA(3),
        THERMOCOUPLE(7),
        CLIMAPRO(8),
        CHROMA(4),
        ARRTHERM(5),
        BARCODE(9),
        IO(10),
        PHOTON(12),
        NONE(255),
        MOTION(254),
        ACCELEROMETER(13),
        UNKNOWN(253);

        /**
         * Never returns null, because every branch leaves pt set to a constant. For example, 12
         * gives PHOTON, 9 gives BARCODE, and 6 gives UNKNOWN, whose rawValue() then reports 6.
         */
        @NonNull
        public static ModuleType fromInteger(final int rawModuleType) {

            // Falls back to UNKNOWN; any code without a case below, including 6, 11 and 253, ends
            // up in the default branch.
            ModuleType pt = UNKNOWN;
            switch (rawModuleType) {
                case 0:
                    pt = ModuleType.LUMA;
                    break;
                case 1:
                    pt = ModuleType.CLIMA;
                    break;
                case 2:
                    pt = ModuleType.THERMA;
                    break;
                case 3:
                    pt = ModuleType.OXA;
                    break;
                case 4:
                    pt = ModuleType.CHROMA;
                    break;
                case 5:
                    pt = ModuleType.ARRTHERM;
                    break;
                case 7:
                    pt = ModuleType.THERMOCOUPLE;
                    break;
                case 8:
                    pt = ModuleType.CLIMAPRO;
                    break;
                case 9:
                    pt = ModuleType.BARCODE;
                    break;
                case 10:
                    pt = ModuleType.IO;
                    break;
                case 12:
                    pt = ModuleType.PHOTON;
                    break;
                case 13:
                    pt = ModuleType.ACCELEROMETER;
                    break;
                case 254:
                    pt = ModuleType.MOTION;
                    break;
                // NONE comes as -1 from a signed byte, and as 255 from NONE.toInteger().
                case -1:
                case 255:
                    pt = ModuleType.NONE;
                    break;
                default:
                    // UNKNOWN carries the raw value it was last created from
                    pt.value = rawModuleType;
                    break;
            }

            return pt;
        }

        /**
         * Not final, because fromInteger rewrites it on the UNKNOWN constant. UNKNOWN.rawValue()
         * can therefore change between calls, while the other constants keep their declared code.
         */
        private int value;

        ModuleType(int val) {
            this.value = val;
        }

        public int rawValue() {
            return value;
        }

        /**
         * Returns the same number as rawValue(). For example, NONE gives 255, which fromInteger
         * maps back to NONE.
         */
        public int toInteger() {
            return value;
        }
    }

    public enum ModuleSubType {
        NONE,
        Chroma10,
        Chroma12,
        Chroma11,
        Chroma13,
        Chroma20,
        Chroma21,
        Chroma30,
        CO,
        CL2,
        SO2,
        NO,
        NO2,
        H2S,
        CO2,
        THERMA_PRO;

        /**
         * Tests the type and code pairs in order and returns NONE when no pair matches. rawSubType
         * is unboxed in every comparison, so it must not be null. For example, (CHROMA, 48) gives
         * Chroma30, (OXA, 48) gives NONE and (THERMA, 2) gives THERMA_PRO.
         */
        @NonNull
        public static ModuleSubType fromInteger(final ModuleType type, final Integer rawSubType) {
            return (type == ModuleType.CHROMA && rawSubType == 1) ? Chroma11 :
                    (type == ModuleType.CHROMA && rawSubType == 0) ? Chroma10 :
                            (type == ModuleType.CHROMA && rawSubType == 2) ? Chroma12 :
                                    (type == ModuleType.CHROMA && rawSubType == 3) ? Chroma13 :
                                            (type == ModuleType.CHROMA && rawSubType == 4) ? Chroma20 :
                                                    (type == ModuleType.CHROMA && rawSubType == 5) ? Chroma21 :
                                                            (type == ModuleType.CHROMA && rawSubType == 48) ? Chroma30 :


                                                                    (type == ModuleType.OXA && rawSubType == 0) ? CO :
                                                                            (type == ModuleType.OXA && rawSubType == 1) ? CL2 :
                                                                                    (type == ModuleType.OXA && rawSubType == 2) ? SO2 :
                                                                                            (type == ModuleType.OXA && rawSubType == 3) ? NO :
                                                                                                    (type == ModuleType.OXA && rawSubType == 4) ? NO2 :
                                                                                                            (type == ModuleType.OXA && rawSubType == 5) ? H2S :
                                                                                                                    (type == ModuleType.OXA && rawSubType == 6) ? CO2 :
                                                                                                                            (type == ModuleType.THERMA && rawSubType == 2) ? THERMA_PRO : NONE;
        }
    }

    public enum QuietModeSetting {
        UNKNOWN,
        QUIET,
        NORMAL;

        /**
         * NORMAL gives 0 and QUIET gives 1. UNKNOWN reaches the default branch and gives 255.
         */
        @NonNull
        public Integer toInteger() {
            switch (this) {
                case NORMAL:
                    return 0;

                case QUIET:
                    return 1;

                default:
                    return 255;
            }
        }

        /**
         * Only 0 and 1 are recognised, so UNKNOWN round-trips: its 255 falls to the default branch
         * and comes back as UNKNOWN.
         */
        @NonNull
        public static QuietModeSetting fromInteger(final int num) {
            switch (num) {
                case 0:
                    return QuietModeSetting.NORMAL;

                case 1:
                    return QuietModeSetting.QUIET;

                default:
                    return QuietModeSetting.UNKNOWN;
            }
        }
    }
}
