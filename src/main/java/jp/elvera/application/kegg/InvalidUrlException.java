/*
 * A checked error whose message the downloader shows as written in an Invalid URL dialog.
 */
package jp.elvera.application.kegg;

final class InvalidUrlException extends Exception {

    InvalidUrlException(final String msg) {
        super(msg);
    }
}
