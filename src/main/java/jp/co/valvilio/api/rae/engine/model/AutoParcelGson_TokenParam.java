/*
 * Holds the form fields of an Engine token request as an immutable value that can be moved through
 * a Parcel. Values come in through Builder, or from a Parcel through CREATOR. The Parcel
 * constructor reads the fields back in the order writeToParcel wrote them. Both paths end in the
 * private field constructor, which rejects a null scopes or grantType, so every instance has both.
 * equals and hashCode use all eleven fields, so two params are equal only when every field
 * matches, the password included.
 */
package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.BitSet;
import java.util.Objects;
import java.util.Set;

/**
 * Immutable TokenParam that can go through a Parcel; scopes and grantType are required, every other
 * field may be null.
 */
final class AutoParcelGson_TokenParam extends TokenParam {
	private final SolvedChallenge solvedChallenge;
	private final String username;
	private final String password;
	private final String loginRoute;
	private final String refreshToken;
	private final String authorizationCode;
	private final Set<String> scopes;
	private final String serviceId;
	private final String mallId;
	private final String privacyPolicyVersion;
	private final GrantType grantType;

	private AutoParcelGson_TokenParam(SolvedChallenge solvedChallenge, String username, String password,
			String loginRoute, String refreshToken, String authorizationCode, Set<String> scopes,
			String serviceId, String mallId, String privacyPolicyVersion, GrantType grantType) {
		this.solvedChallenge = solvedChallenge;
		this.username = username;
		this.password = password;
		this.loginRoute = loginRoute;
		this.refreshToken = refreshToken;
		this.authorizationCode = authorizationCode;
		// A null scopes fails here even when it comes through the builder, because scopes(null)
		// still marks the field as set and passes build's check.
		if (scopes == null) {
			throw new NullPointerException("Null scopes");
		}
		this.scopes = scopes;
		this.serviceId = serviceId;
		this.mallId = mallId;
		this.privacyPolicyVersion = privacyPolicyVersion;
		// The same holds for grantType: a builder given grantType(null) passes its own check and
		// fails here with NullPointerException.
		if (grantType == null) {
			throw new NullPointerException("Null grantType");
		}
		this.grantType = grantType;
	}

	@Nullable
	@Override
	public SolvedChallenge getSolvedChallenge() {
		return solvedChallenge;
	}

	@Nullable
	@Override
	public String getUsername() {
		return username;
	}

	@Nullable
	@Override
	public String getPassword() {
		return password;
	}

	@Nullable
	@Override
	public String getLoginRoute() {
		return loginRoute;
	}

	@Nullable
	@Override
	public String getRefreshToken() {
		return refreshToken;
	}

	@Nullable
	@Override
	public String getAuthorizationCode() {
		return authorizationCode;
	}

	/**
	 * Returns the set given to the constructor, which makes no copy of it.
	 */
	@Override
	public Set<String> getScopes() {
		return scopes;
	}

	@Nullable
	@Override
	public String getServiceId() {
		return serviceId;
	}

	@Nullable
	@Override
	public String getMallId() {
		return mallId;
	}

	@Nullable
	@Override
	public String getPrivacyPolicyVersion() {
		return privacyPolicyVersion;
	}

	@Override
	public GrantType getGrantType() {
		return grantType;
	}

	/**
	 * The password is left out, so it does not reach logs.
	 */
	@Override
	public String toString() {
		// refreshToken and authorizationCode are left out as well; solvedChallenge is printed
		// through its own toString.
		return "TokenParam{"
				+ "grantType=" + grantType
				+ ", username=" + username
				+ ", scopes=" + scopes
				+ ", serviceId=" + serviceId
				+ ", mallId=" + mallId
				+ ", loginRoute=" + loginRoute
				+ ", privacyPolicyVersion=" + privacyPolicyVersion
				+ ", solvedChallenge=" + solvedChallenge
				+ "}";
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Any TokenParam is compared through its getters, not only this class, so another
		// implementation with the same values counts as equal.
		if (o instanceof TokenParam) {
			TokenParam that = (TokenParam) o;
			// scopes and grantType are compared with equals directly, since the constructor keeps
			// them non-null; the other fields go through Objects.equals, which treats two nulls as
			// equal.
			return Objects.equals(solvedChallenge, that.getSolvedChallenge())
					&& Objects.equals(username, that.getUsername())
					&& Objects.equals(password, that.getPassword())
					&& Objects.equals(loginRoute, that.getLoginRoute())
					&& Objects.equals(refreshToken, that.getRefreshToken())
					&& Objects.equals(authorizationCode, that.getAuthorizationCode())
					&& scopes.equals(that.getScopes())
					&& Objects.equals(serviceId, that.getServiceId())
					&& Objects.equals(mallId, that.getMallId())
					&& Objects.equals(privacyPolicyVersion, that.getPrivacyPolicyVersion())
					&& grantType.equals(that.getGrantType());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same eleven fields that equals compares.
		return Objects.hash(solvedChallenge, username, password, loginRoute, refreshToken,
				authorizationCode, scopes, serviceId, mallId, privacyPolicyVersion, grantType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This order must match the reads in the Parcel constructor.
		parcel.writeValue(solvedChallenge);
		// writeValue records each value's type along with it, so a null optional field is written
		// and read back as null.
		parcel.writeValue(username);
		parcel.writeValue(password);
		parcel.writeValue(loginRoute);
		parcel.writeValue(refreshToken);
		parcel.writeValue(authorizationCode);
		parcel.writeValue(scopes);
		parcel.writeValue(serviceId);
		parcel.writeValue(mallId);
		parcel.writeValue(privacyPolicyVersion);
		parcel.writeValue(grantType);
	}

	/**
	 * Reads the eleven values in writeToParcel's order and hands them to the field constructor, so
	 * a Parcel lacking scopes or grantType fails there with NullPointerException. The casts are
	 * unchecked, hence the annotation.
	 */
	@SuppressWarnings("unchecked")
	private AutoParcelGson_TokenParam(Parcel parcel) {
		this(
				(SolvedChallenge) parcel.readValue(CL),
				(String) parcel.readValue(CL),
				(String) parcel.readValue(CL),
				(String) parcel.readValue(CL),
				(String) parcel.readValue(CL),
				(String) parcel.readValue(CL),
				(Set<String>) parcel.readValue(CL),
				(String) parcel.readValue(CL),
				(String) parcel.readValue(CL),
				(String) parcel.readValue(CL),
				(GrantType) parcel.readValue(CL)
		);
	}

	/**
	 * Lets Parcel rebuild instances; newArray returns an array of the requested size with every
	 * entry null.
	 */
	public static final Parcelable.Creator<AutoParcelGson_TokenParam> CREATOR = new Parcelable.Creator<AutoParcelGson_TokenParam>() {
		@Override
		public AutoParcelGson_TokenParam createFromParcel(Parcel in) {
			return new AutoParcelGson_TokenParam(in);
		}

		@Override
		public AutoParcelGson_TokenParam[] newArray(int size) {
			return new AutoParcelGson_TokenParam[size];
		}
	};

	/**
	 * Class loader passed to readValue, so that this package's types, such as SolvedChallenge, can
	 * be rebuilt from the Parcel.
	 */
	private static final ClassLoader CL = AutoParcelGson_TokenParam.class.getClassLoader();

	/**
	 * Collects values through chained setters. Each build makes a new immutable param from the
	 * builder's current values.
	 */
	static final class Builder extends TokenParam.Builder {
		/**
		 * Bits 0 and 1 record that scopes and grantType were set.
		 */
		private final BitSet set$ = new BitSet();

		private SolvedChallenge solvedChallenge;
		private String username;
		private String password;
		private String loginRoute;
		private String refreshToken;
		private String authorizationCode;
		private Set<String> scopes;
		private String serviceId;
		private String mallId;
		private String privacyPolicyVersion;
		private GrantType grantType;

		Builder() {
		}

		/**
		 * Copies every field of an existing param through the setters, which also marks scopes and
		 * grantType as set, so build on the copy passes the required check at once.
		 */
		Builder(TokenParam source) {
			solvedChallenge(source.getSolvedChallenge());
			username(source.getUsername());
			password(source.getPassword());
			loginRoute(source.getLoginRoute());
			refreshToken(source.getRefreshToken());
			authorizationCode(source.getAuthorizationCode());
			scopes(source.getScopes());
			serviceId(source.getServiceId());
			mallId(source.getMallId());
			privacyPolicyVersion(source.getPrivacyPolicyVersion());
			grantType(source.getGrantType());
		}

		@Override
		public TokenParam.Builder solvedChallenge(SolvedChallenge solvedChallenge) {
			this.solvedChallenge = solvedChallenge;
			return this;
		}

		@Override
		public TokenParam.Builder username(String username) {
			this.username = username;
			return this;
		}

		@Override
		public TokenParam.Builder password(String password) {
			this.password = password;
			return this;
		}

		@Override
		public TokenParam.Builder loginRoute(String loginRoute) {
			this.loginRoute = loginRoute;
			return this;
		}

		@Override
		public TokenParam.Builder refreshToken(String refreshToken) {
			this.refreshToken = refreshToken;
			return this;
		}

		@Override
		public TokenParam.Builder authorizationCode(String code) {
			this.authorizationCode = code;
			return this;
		}

		/**
		 * Bit 0 is set even for a null value, so build's check fails only when scopes was never
		 * called.
		 */
		@Override
		public TokenParam.Builder scopes(Set<String> scopes) {
			this.scopes = scopes;
			set$.set(0);
			return this;
		}

		@Override
		public TokenParam.Builder serviceId(String serviceId) {
			this.serviceId = serviceId;
			return this;
		}

		@Override
		public TokenParam.Builder mallId(String mallId) {
			this.mallId = mallId;
			return this;
		}

		@Override
		public TokenParam.Builder privacyPolicyVersion(String privacyPolicyVersion) {
			this.privacyPolicyVersion = privacyPolicyVersion;
			return this;
		}

		@Override
		public TokenParam.Builder grantType(GrantType grantType) {
			this.grantType = grantType;
			set$.set(1);
			return this;
		}

		@Override
		public TokenParam build() {
			// Fewer than two bits means scopes or grantType was never called, and the loop names
			// each one missing. For example, if only scopes was called, bit 0 is set and bit 1 is
			// clear, and the message reads "Missing required properties: grantType".
			if (set$.cardinality() < 2) {
				final String[] names$ = {"scopes", "grantType"};
				StringBuilder missing$ = new StringBuilder();
				for (int i$ = 0; i$ < 2; ++i$) {
					if (!set$.get(i$)) {
						missing$.append(' ').append(names$[i$]);
					}
				}
				throw new IllegalStateException("Missing required properties:" + missing$);
			}
			return new AutoParcelGson_TokenParam(solvedChallenge, username, password, loginRoute,
					refreshToken, authorizationCode, scopes, serviceId, mallId, privacyPolicyVersion,
					grantType);
		}
	}
}
