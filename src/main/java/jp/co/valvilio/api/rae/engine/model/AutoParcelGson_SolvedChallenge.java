/*
 * An immutable SolvedChallenge holding three non-null strings, a page ID, a sealed envelope and a
 * guess, with value equality, Parcelable support and a builder. Gson writes the fields under the
 * JSON names pageIdentifier, challengeId and challengeResult, which TokenRequest sends as the
 * challenger_parameters field. The builder, copy constructor and parcel constructor all pass
 * through the private constructor, so its null checks apply to every instance.
 */
package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_SolvedChallenge extends SolvedChallenge {
	@SerializedName("pageIdentifier") private final String pageId;
	@SerializedName("challengeId") private final String sealedEnvelope;
	@SerializedName("challengeResult") private final String guess;
	
	private AutoParcelGson_SolvedChallenge(String pageId, String sealedEnvelope, String guess) {
		// Each field is checked on its own, so the message names which one was null.
		if (pageId == null) {
			throw new NullPointerException("Null pageId");
		}
		this.pageId = pageId;
		if (sealedEnvelope == null) {
			throw new NullPointerException("Null sealedEnvelope");
		}
		this.sealedEnvelope = sealedEnvelope;
		if (guess == null) {
			throw new NullPointerException("Null guess");
		}
		this.guess = guess;
	}
	
	@Override
	@NonNull
	public String getPageId() {
		return pageId;
	}
	
	@Override
	@NonNull
	public String getSealedEnvelope() {
		return sealedEnvelope;
	}
	
	@Override
	@NonNull
	public String getGuess() {
		return guess;
	}
	
	@Override
	public String toString() {
		return "SolvedChallenge{"
				+ "pageId=" + pageId
				+ ", sealedEnvelope=" + sealedEnvelope
				+ ", guess=" + guess
				+ "}";
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Accepts any SolvedChallenge and compares through its getters, so equality does not
		// depend on the concrete class.
		if (o instanceof SolvedChallenge) {
			SolvedChallenge that = (SolvedChallenge) o;
			return (this.pageId.equals(that.getPageId()))
					&& (this.sealedEnvelope.equals(that.getSealedEnvelope()))
					&& (this.guess.equals(that.getGuess()));
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int h = 1;
		// Multiplying by 1000003 before each XOR makes field order matter, so swapping two field
		// values usually changes the hash.
		h *= 1000003;
		h ^= pageId.hashCode();
		h *= 1000003;
		h ^= sealedEnvelope.hashCode();
		h *= 1000003;
		h ^= guess.hashCode();
		return h;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override public void writeToParcel(Parcel parcel, int flags) {
		// Fields are written in a fixed order, and the parcel constructor reads them back in the
		// same order. Changing one side alone mixes up the fields.
		parcel.writeValue(pageId);
		parcel.writeValue(sealedEnvelope);
		parcel.writeValue(guess);
	}
	
	private AutoParcelGson_SolvedChallenge(Parcel parcel) {
		// Reading through the main constructor means a parcel holding a null value fails with
		// NullPointerException.
		this(
				(String) parcel.readValue(CL),
				(String) parcel.readValue(CL),
				(String) parcel.readValue(CL)
		);
	}
	
	public static final Parcelable.Creator<AutoParcelGson_SolvedChallenge> CREATOR = new Parcelable.Creator<AutoParcelGson_SolvedChallenge>() {
		@Override
		public AutoParcelGson_SolvedChallenge createFromParcel(Parcel in) {
			return new AutoParcelGson_SolvedChallenge(in);
		}
		
		@Override
		public AutoParcelGson_SolvedChallenge[] newArray(int size) {
			return new AutoParcelGson_SolvedChallenge[size];
		}
	};
	
	/**
	 * CL is only read when createFromParcel runs, after class initialisation, so declaring it
	 * below CREATOR still works.
	 */
	private static final ClassLoader CL = AutoParcelGson_SolvedChallenge.class.getClassLoader();
	
	static final class Builder extends SolvedChallenge.SolvedChallengeBuilder {
		/**
		 * Bits 0, 1 and 2 record whether pageId, sealedEnvelope and guess have been set, in that
		 * order.
		 */
		private final BitSet set$ = new BitSet();
		
		private String pageId;
		private String sealedEnvelope;
		private String guess;
		
		Builder() {
		}
		
		/**
		 * Copies through the setters, so all three bits end up set.
		 */
		Builder(SolvedChallenge source) {
			pageId(source.getPageId());
			sealedEnvelope(source.getSealedEnvelope());
			guess(source.getGuess());
		}
		
		@Override
		public SolvedChallengeBuilder pageId(String pageId) {
			this.pageId = pageId;
			set$.set(0);
			return this;
		}
		
		@Override
		public SolvedChallengeBuilder sealedEnvelope(String sealedEnvelope) {
			this.sealedEnvelope = sealedEnvelope;
			set$.set(1);
			return this;
		}
		
		@Override
		public SolvedChallengeBuilder guess(String guess) {
			this.guess = guess;
			set$.set(2);
			return this;
		}
		
		@Override
		public SolvedChallenge build() {
			// Counts setter calls, not non-null values, so a property set to null passes here and
			// then fails in the constructor with NullPointerException. For example, with only
			// pageId set the message is "Missing required properties: sealedEnvelope guess".
			if (set$.cardinality() < 3) {
				final String[] names$ = {"pageId", "sealedEnvelope", "guess"};
				StringBuilder missing$ = new StringBuilder();
				for (int i$ = 0; i$ < 3; ++i$) {
					if (!set$.get(i$)) {
						missing$.append(' ').append(names$[i$]);
					}
				}
				throw new IllegalStateException("Missing required properties:" + missing$);
			}
			return new AutoParcelGson_SolvedChallenge(
					pageId,
					sealedEnvelope,
					guess
			);
		}
	}
}
