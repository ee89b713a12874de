package json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * The app's Moshi adapter factory: Kotlin model classes (data classes with defaults and
 * nullability) are read and written through their constructors by reflection.
 */
class AdapterFactory : JsonAdapter.Factory by KotlinJsonAdapterFactory()
