/*
 * Maps integer game-type, scene and status codes to constant-name strings using plain switches and
 * no shared state, so each method can be called alone in any order. converterScene picks a
 * per-type scene table by type, then looks up scene within it; converterType and converterStatus
 * each map a single code. Unknown values behave differently: converterScene gives an empty string
 * for an unknown type but null for an unknown scene of a known type, while converterType and
 * converterStatus give null.
 */
package com.netease.ntunisdk.honorperformance.utils;

public class SceneHintConverter {
    /**
     * Type selects the table and scene the entry; converterScene(11, 6) returns SCN_FPS_SCOPE,
     * converterScene(11, 10) returns null, and converterScene(1000, 0) returns an empty string
     * because type 1000 has a name in converterType but no scene table here.
     */
    public static String converterScene(int type, int scene) {
        String converterScene;
        switch (type) {
            case 0:
                converterScene = converterSceneType0(scene);
                break;
            case 1:
                converterScene = converterSceneType1(scene);
                break;
            case 11:
                converterScene = converterSceneType11(scene);
                break;
            case 21:
                converterScene = converterSceneType21(scene);
                break;
            case 31:
                converterScene = converterSceneType31(scene);
                break;
            case 41:
                converterScene = converterSceneType41(scene);
                break;
            case 51:
                converterScene = converterSceneType51(scene);
                break;
            case 61:
                converterScene = converterSceneType61(scene);
                break;
            case 71:
                converterScene = converterSceneType71(scene);
                break;
            // An empty string, not null, marks an unknown type, so a caller must check for both
            // results.
            default:
                converterScene = "";
                break;
        }
        return converterScene;
    }

    /**
     * Common table: scenes 0 to 9 map in order, and any other value, negatives included, leaves
     * the initial null.
     */
    public static String converterSceneType0(int scene) {
        String sceneStr = null;
        switch (scene) {
            case 0:
                sceneStr = "SCN_DEFAULT";
                break;
            case 1:
                sceneStr = "SCN_STARTUP";
                break;
            case 2:
                sceneStr = "SCN_UPDATE";
                break;
            case 3:
                sceneStr = "SCN_LOGIN";
                break;
            case 4:
                sceneStr = "SCN_LOBBY";
                break;
            case 5:
                sceneStr = "SCN_KICKOFF_LOAD";
                break;
            case 6:
                sceneStr = "SCN_SWITCH_LOAD";
                break;
            case 7:
                sceneStr = "SCN_PLAYING";
                break;
            case 8:
                sceneStr = "SCN_OBSERVATION";
                break;
            case 9:
                sceneStr = "SCN_REPLAY";
                break;

        }
        return sceneStr;
    }

    /**
     * MOBA table: scenes 0 to 5 and 100; codes 6 to 99 have no case and return null.
     */
    public static String converterSceneType1(int scene) {
        String sceneStr = null;
        switch (scene) {
            case 0:
                sceneStr = "SCN_MOBA_DEFAULT";
                break;
            case 1:
                sceneStr = "SCN_MOBA_ATTACK";
                break;
            case 2:
                sceneStr = "SCN_MOBA_SKILL_RELEASE";
                break;
            case 3:
                sceneStr = "SCN_MOBA_DEAD";
                break;
            case 4:
                sceneStr = "SCN_MOBA_REVIEW_HUNTER_DETAIL";
                break;
            case 5:
                sceneStr = "SCN_MOBA_VICTORY";
                break;
            // 100 stands apart from the consecutive 0 to 5 range, so adding a scene in between
            // does not disturb it.
            case 100:
                sceneStr = "SCN_MOBA_GAME_OVER";
                break;

        }
        return sceneStr;
    }

    /**
     * FPS table: scenes 0 to 9 and 100; for example 7 gives SCN_FPS_DRIVING and 11 gives null.
     */
    public static String converterSceneType11(int scene) {
        String sceneStr = null;
        switch (scene) {
            case 0:
                sceneStr = "SCN_FPS_DEFAULT";
                break;
            case 1:
                sceneStr = "SCN_FPS_BIRTH_ISLAND";
                break;
            case 2:
                sceneStr = "SCN_FPS_FLIGHT";
                break;
            case 3:
                sceneStr = "SCN_FPS_DEAD";
                break;
            case 4:
                sceneStr = "SCN_FPS_PARACHUTE";
                break;
            case 5:
                sceneStr = "SCN_FPS_FALL_GROUND";
                break;
            case 6:
                sceneStr = "SCN_FPS_SCOPE";
                break;
            case 7:
                sceneStr = "SCN_FPS_DRIVING";
                break;
            case 8:
                sceneStr = "SCN_FPS_SWIMMING";
                break;
            case 9:
                sceneStr = "SCN_FPS_DEMONSTRATE";
                break;
            case 100:
                sceneStr = "SCN_MOBA_GAME_OVER";
                break;

        }
        return sceneStr;
    }

    /**
     * Race table: scenes 0 to 3, then 100 and 101 after a gap.
     */
    public static String converterSceneType21(int scene) {
        String sceneStr = null;
        switch (scene) {
            case 0:
                sceneStr = "SCN_RACE_DEFAULT";
                break;
            case 1:
                sceneStr = "SCN_RACE_RACING";
                break;
            case 2:
                sceneStr = "SCN_RACE_READY_GO";
                break;
            case 3:
                sceneStr = "SCN_RACE_GAME_OVER";
                break;
            // 100 and 101 are the only codes above 3 that resolve for type 21; 4 to 99 give null.
            case 100:
                sceneStr = "SCN_RACE_SHOW_RESULT";
                break;
            case 101:
                sceneStr = "SCN_RACE_REPLAY";
                break;

        }
        return sceneStr;
    }

    /**
     * RPG table: scenes 0 to 6 and 100.
     */
    public static String converterSceneType31(int scene) {
        String sceneStr = null;
        switch (scene) {
            case 0:
                sceneStr = "SCN_RPG_DEFAULT";
                break;
            case 1:
                sceneStr = "SCN_RPG_FIGHT";
                break;
            case 2:
                sceneStr = "SCN_RPG_LOADING";
                break;
            case 3:
                sceneStr = "SCN_RPG_RUNNING";
                break;
            case 4:
                sceneStr = "SCN_RPG_TELPORT";
                break;
            case 5:
                sceneStr = "SCN_RPG_FLYING";
                break;
            case 6:
                sceneStr = "SCN_RPG_CONSTRUCT";
                break;
            case 100:
                sceneStr = "SCN_RPG_MISSION_COMPLETE";
                break;

        }
        return sceneStr;
    }

    /**
     * Puzzle table: only scenes 0 to 3 resolve.
     */
    public static String converterSceneType41(int scene) {
        String sceneStr = null;
        switch (scene) {
            case 0:
                sceneStr = "SCN_LPUZ_DEFAULT";
                break;
            case 1:
                sceneStr = "SCN_LPUZ_SCORE_ANI";
                break;
            case 2:
                sceneStr = "SCN_LPUZ_LOADING";
                break;
            case 3:
                sceneStr = "SCN_LPUZ_PASS_BONUS";
                break;

        }
        return sceneStr;
    }

    /**
     * Sandbox table: only scenes 0 to 3 resolve.
     */
    public static String converterSceneType51(int scene) {
        String sceneStr = null;
        switch (scene) {
            case 0:
                sceneStr = "SCN_SBOX_DEFAULT";
                break;
            case 1:
                sceneStr = "SCN_SBOX_FIGHT";
                break;
            case 2:
                sceneStr = "SCN_SBOX_LOADING";
                break;
            case 3:
                sceneStr = "SCN_SBOX_RUNNING";
                break;

        }
        return sceneStr;
    }

    /**
     * SLG table: only scenes 0 to 3 resolve.
     */
    public static String converterSceneType61(int scene) {
        String sceneStr = null;
        switch (scene) {
            case 0:
                sceneStr = "SCN_SLG_DEFAULT";
                break;
            case 1:
                sceneStr = "SCN_SLG_CONSTRUCT";
                break;
            case 2:
                sceneStr = "SCN_SLG_ATTACK";
                break;
            case 3:
                sceneStr = "SCN_SLG_MAP_ZOOM";
                break;

        }
        return sceneStr;
    }

    /**
     * Music and dance table: scenes 0 to 3 and 100.
     */
    public static String converterSceneType71(int scene) {
        String sceneStr = null;
        switch (scene) {
            case 0:
                sceneStr = "SCN_MD_DEFAULT";
                break;
            case 1:
                sceneStr = "SCN_MD_READY_GO";
                break;
            case 2:
                sceneStr = "SCN_MD_OP";
                break;
            case 3:
                sceneStr = "SCN_MD_LOADING";
                break;
            case 100:
                sceneStr = "MD_MISSION_COMPLETE";
                break;

        }
        return sceneStr;
    }

    /**
     * Only three statuses, 0 to 2; anything else returns null, since there is no default case.
     */
    public static String converterStatus(int status) {
        String statusStr = null;
        switch (status) {
            case 0:
                statusStr = "STATE_SINGLE";
                break;
            case 1:
                statusStr = "STATE_ENTER";
                break;
            case 2:
                statusStr = "STATE_EXIT";
                break;
        }
        return statusStr;
    }

    /**
     * The type codes here are 0, 1, then 11 to 71 in steps of ten, the same values converterScene
     * switches on, plus 1000; a code such as 2 or 10 returns null.
     */
    public static String converterType(int type) {
        String typeStr = null;
        switch (type) {
            case 0:
                typeStr = "TYPE_COMMON";
                break;
            case 1:
                typeStr = "TYPE_MOBA";
                break;
            case 11:
                typeStr = "TYPE_FPS";
                break;
            case 21:
                typeStr = "TYPE_RAC";
                break;
            case 31:
                typeStr = "TYPE_RGP";
                break;
            case 41:
                typeStr = "TYPE_LPUZ";
                break;
            case 51:
                typeStr = "TYPE_SANDBOX";
                break;
            case 61:
                typeStr = "TYPE_SLG";
                break;
            case 71:
                typeStr = "TYPE_MUSIC_DANCE";
                break;
            // 1000 is named here but has no scene table, so converterScene treats it like any
            // unknown type.
            case 1000:
                typeStr = "TYPE_UNKNOW";
                break;

        }
        return typeStr;
    }
}
