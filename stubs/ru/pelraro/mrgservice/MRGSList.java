package ru.pelraro.mrgservice;

import java.util.ArrayList;

/** Stand-in for the MRGS SDK's list type: an ArrayList. */
public class MRGSList extends ArrayList<Object> {
}
