package jp.co.valvilio.sdtd.user.auth;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import java.util.HashSet;
import java.util.Set;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class  AuthUtils {
    /**
     * Returns a comma-seperated string of given scopes
     * @param scopes set of scopes
     * @return comma separated string of scopes
     */
    static String scopes2String(Set<String> scopes) {
        // An empty set gives "". Scopes are not escaped, so a scope containing a comma will not
        // survive string2Scopes.
        StringBuilder sb = new StringBuilder();
        for ( String scope : scopes ) {
            if ( sb.length() != 0 ) {
                sb.append(",");
            }
            sb.append(scope);
        }
        return sb.toString();
    }

    /**
     * Returns a set with the scopes provided as comma-separated string.
     * @param scopes Comma-separated string of scopes
     */
    static Set<String> string2Scopes(String scopes) {
        Set<String> ret = new HashSet<>();

        // A limit of -1 keeps trailing empty pieces, which are then dropped after trimming. For
        // example, " a,,b ," gives {a, b}.
        String [] tmp = scopes.split(",", -1);
        for( String s : tmp) {
            s = s.trim();
            if ( !TextUtils.isEmpty(s) ) {
                ret.add(s);
            }
        }

        return ret;
    }
}
