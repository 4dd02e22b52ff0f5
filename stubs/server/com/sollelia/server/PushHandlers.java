package com.sollelia.server;

/**
 * The server stand-in's part for push messages: the app registers the token that the push service
 * gave it, and the start info (800/100000, as "gcmid") hands it back, so the app can tell whether
 * the server already knows its current token.
 */
class PushHandlers {

    static void register(BackEndServer server) {
        // 800/100001 (PUSH_NOTIFICATION_PR_CODE): GcmIntentService sends the token as gcm_reg_id.
        server.on("800/100001", (request, account, reply) ->
                account.gcmId = request.getJSONObject("ex_data").getString("gcm_reg_id"));
    }
}
