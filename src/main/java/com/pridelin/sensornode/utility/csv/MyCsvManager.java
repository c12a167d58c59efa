/*
 * Writes CSV rows to one file through an opencsv CSVWriter. openWriter must succeed before
 * writeRow or flush do anything, and closeWriter ends the session.
 */
package com.pridelin.sensornode.utility.csv;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class MyCsvManager {
    private File filePath_;
    private CSVWriter csvWriter_ = null;

    public MyCsvManager(File filePath){
        this.filePath_ = filePath;
    }

    public boolean openWriter (){
        try {
            // FileWriter overwrites an existing file; on IOException the method returns false and
            // leaves the field unchanged.
            this.csvWriter_ = new CSVWriter(new FileWriter(this.filePath_));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void closeWriter(){
        if(this.csvWriter_ != null){
            try {
                this.csvWriter_.close();
                // The writer is cleared only after a successful close, so if close throws, it
                // stays set.
                this.csvWriter_ = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void writeRow(List<String> data){
        if(this.csvWriter_!= null){
            // Copies the list into an array so both overloads write rows the same way.
            this.csvWriter_.writeNext(data.toArray(new String[0]));
        }
    }

    public void writeRow(String[] data){
        if(this.csvWriter_!= null){
            this.csvWriter_.writeNext(data);
        }
    }

    public void flush(){
        if(this.csvWriter_!= null){
            try {
                this.csvWriter_.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
