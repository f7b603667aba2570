// Stand-in for a Google+ profile: id, names, gender (0 male, 1 female, 2 other) and image.
package com.google.android.gms.plus.model.people;

public class Person {

    public static class Name {

        private final String givenName;
        private final String familyName;

        Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getMiddleName() {
            // Always null here, while the real Person.Name gives the middle name when the profile
            // has one.
            return null;
        }

        public String getFormatted() {
            return givenName + " " + familyName;
        }
    }

    public static class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final Name name;
    private final int gender;
    private final Image image;

    public Person(String id, String givenName, String familyName, int gender, String imageUrl) {
        this.id = id;
        name = new Name(givenName, familyName);
        this.gender = gender;
        image = new Image(imageUrl);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return name.getFormatted();
    }

    public Name getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public Image getImage() {
        return image;
    }
}
