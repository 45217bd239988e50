/*
 * Holds social login credentials and copies the ones the chosen network needs into a request as
 * parameters. Every handled case sends social and social_token; some also send social_secret or
 * social_app_id.
 */
package com.my.mcgc;

public class MCGCAuthParams {
    public MCGCSocial social;
    public String socialToken;
    public String socialSecret;
    public String socialAppId;
    public String socialPublicKey;

    void putIntoRequest(MCGCRequest request) {
        // Switching on the enum needs social to be set: a null value throws NullPointerException
        // before any parameter is added. A value with no case adds nothing.
        switch (social) {
            case FACEBOOK:
                request.putParam("social", social.getSocialName());
                request.putParam("social_token", socialToken);
                break;
            case ODNOKLASSNIKI:
                request.putParam("social", social.getSocialName());
                request.putParam("social_token", socialToken);
                // Here social_app_id is filled from socialPublicKey, not from socialAppId.
                request.putParam("social_app_id", socialPublicKey);
                break;
            case TWITTER:
                request.putParam("social", social.getSocialName());
                request.putParam("social_token", socialToken);
                // This case is the only one that sends socialSecret.
                request.putParam("social_secret", socialSecret);
                // social_app_id is optional here: a null or empty socialAppId leaves it out of the
                // request, while the token is put without such a check. The same check guards the
                // later cases that send it.
                if(socialAppId != null && socialAppId.length() > 0) {
                    request.putParam("social_app_id", socialAppId);
                }
                break;
            case VKONTAKTE:
                request.putParam("social",social.getSocialName());
                request.putParam("social_token",socialToken);
                break;
            case MAILRU:
                request.putParam("social",social.getSocialName());
                request.putParam("social_token", socialToken);
                if(socialAppId != null && socialAppId.length() > 0) {
                    request.putParam("social_app_id", socialAppId);
                }
                break;
            case GOOGLE_PLUS:
                request.putParam("social",social.getSocialName());
                request.putParam("social_token",socialToken);
                break;
            case GOOGLE_GAMES:
                request.putParam("social",social.getSocialName());
                request.putParam("social_token",socialToken);
                break;
            case MY_COM:
                request.putParam("social",social.getSocialName());
                request.putParam("social_token",socialToken);
                if(socialAppId != null && socialAppId.length() > 0) {
                    request.putParam("social_app_id", socialAppId);
                }
                break;
            case ICQ:
                request.putParam("social",social.getSocialName());
                request.putParam("social_token", socialToken);
                if(socialAppId != null && socialAppId.length() > 0) {
                    request.putParam("social_app_id", socialAppId);
                }
                break;
        }
    }
}
