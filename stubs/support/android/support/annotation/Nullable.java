// Stand-in for the Android Support Library's @Nullable (support-annotations), which no registry here serves.
package android.support.annotation;

public @interface Nullable {
}
