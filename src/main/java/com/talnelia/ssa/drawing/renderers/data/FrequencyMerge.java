/*
 * Loads frequency ranges from a text file and joins overlapping ones into a sorted list of
 * separate ranges. A file ending in fmf holds one start-stop pair per line. A file ending in mst
 * or amst is read as comma-separated rows, taking the rows below a RangeStart(MHz) header. Parsed
 * pairs go into sourceRanges, and prepareRanges rebuilds ranges from them after every parse and
 * every offset change. The offset is pushed into each source range, so changing it shifts all of
 * them together before they are merged again.
 */
package com.talnelia.ssa.drawing.renderers.data;

import com.talnelia.ssa.utils.FrequencyMergeRangesComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

public class FrequencyMerge
{
    public String title;
    
    protected File _frequencyMergeFile;
    /**
     * Added to every frequency read from a file. It is 0 until setFrequencyOffset is called, so
     * the file constructor always parses with offset 0.
     */
    protected long _frequencyOffset = 0;
    
    /**
     * Ranges as read from the file, in file order until prepareRanges sorts this list in place.
     */
    public ArrayList<FrequencyMergeRange> sourceRanges = new ArrayList<FrequencyMergeRange>();
    /**
     * Merged result built by prepareRanges; each entry is a new object, not one of sourceRanges.
     */
    public ArrayList<FrequencyMergeRange> ranges = new ArrayList<FrequencyMergeRange>();    
    
    public FrequencyMerge()
    {
    }
    
    public FrequencyMerge(File frequencyMergeFile)
    {
        _frequencyMergeFile = frequencyMergeFile;
        parseFromFile(_frequencyMergeFile);
    }
    
    public void setFrequencyOffset(long value)
    {
        _frequencyOffset = value;
        // Each source range keeps its stored relative start and stop, so moving the offset shifts
        // its absolute values: a range read as 100-200 with offset 0 reads 150-250 after
        // setFrequencyOffset(50).
        for(int i=0; i<sourceRanges.size(); i++)
        {
            FrequencyMergeRange range = sourceRanges.get(i);
            range.setFrequencyOffset(_frequencyOffset);
        }
        
        // update ranges
        prepareRanges();
    }
    
    protected void parseFromFile(File file)
    {
        // getExtension gives an empty string when there is no extension. The match is
        // case-sensitive, so "FMF" or any other extension parses nothing and leaves sourceRanges
        // unchanged.
        String extension = FilenameUtils.getExtension(file.getPath());
        if(extension.contentEquals("fmf"))
        {
            parseFromFrequencyMergeFile(file);
        }
        else if(extension.contentEquals("mst") || extension.contentEquals("amst"))
        {
            parseFromSpectrumDataFile(file);
        }
        
        prepareRanges();
    }
    
    /**
     * Each line must be "start-stop". A line that does not split into exactly two parts is
     * skipped, which includes any line with a minus sign on a number. An IOException, or a part
     * that is not a whole number, ends the reading and keeps the ranges read so far.
     */
    protected void parseFromFrequencyMergeFile(File file)
    {
        sourceRanges.clear();
        
        FileInputStream fIn = null;
        try 
        {  
            fIn = new FileInputStream(file.getPath()); 
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));  
            
            String aDataRow = ""; 
            
            while ((aDataRow = myReader.readLine()) != null) 
            {
                String[] tokens = aDataRow.split("-");
                if(tokens.length == 2)
                {
                    long rangeStart = Long.parseLong(tokens[0]);
                    long rangeStop = Long.parseLong(tokens[1]);
                    
                    FrequencyMergeRange range = new FrequencyMergeRange();
                    // The offset is set before start and stop because those setters subtract it,
                    // so the stored relative values equal the numbers in the file.
                    range.setFrequencyOffset(_frequencyOffset);
                    range.setStart(_frequencyOffset + rangeStart);
                    range.setStop(_frequencyOffset + rangeStop);
                    
                    sourceRanges.add(range);
                }
            }
            
            myReader.close();
            
        } catch (IOException | NumberFormatException e) {  
        } finally {
            if(fIn != null)
                try { fIn.close(); } catch (IOException e) {}
        }
    }
    
    protected void parseFromSpectrumDataFile(File file)
    {
        sourceRanges.clear();
        
        FileInputStream fIn = null;
        try 
        {  
            fIn = new FileInputStream(file.getPath());  
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));  
            
            String aDataRow = ""; 
            
            // Rows before the RangeStart(MHz) header are skipped. After it, each row is a range
            // until a row whose first column is Frequency(MHz) or Start(MHz).
            boolean frequencyMergeFound = false;
            boolean completed = false;
            while ((aDataRow = myReader.readLine()) != null && !completed) 
            {
                if(!frequencyMergeFound)
                {
                    String paramName = getParamName(aDataRow);
                    
                    if(paramName.contentEquals("RangeStart(MHz)"))
                    {
                        frequencyMergeFound = true;
                    }
                }
                else
                {
                    String paramName = getParamName(aDataRow);
                    if(paramName.contentEquals("Frequency(MHz)") || paramName.contentEquals("Start(MHz)"))
                    {
                        completed = true;
                    }
                    else
                    {
                        FrequencyMergeRange range = new FrequencyMergeRange();
                        range.setFrequencyOffset(_frequencyOffset);
                        range.setStart(_frequencyOffset + getLongValueFromString(aDataRow, 0));
                        range.setStop(_frequencyOffset + getLongValueFromString(aDataRow, 1));
                        
                        // A missing or unparsable column gives 0, so with offset 0 such a row is
                        // dropped. With a nonzero offset the check compares offset plus value
                        // against 0.
                        if(range.getStart() != 0 && range.getStop() != 0)
                            sourceRanges.add(range);
                    }
                }
            }  
            
            myReader.close();
            
        } catch (IOException e) {  
        } finally {
            if(fIn != null)
                try { fIn.close(); } catch (IOException e) {}
        }
    }
    
    /**
     * Returns the first comma-separated column. A row of only commas splits to an empty array and
     * gives an empty string.
     */
    protected String getParamName(String aDataRow)
    {
        String result = "";
        String[] tokens = aDataRow.split(",");
        
        if(tokens.length != 0)
        {
            try
            {
                result = tokens[0];
            }
            catch(Exception e) {}
        }
        
        return result;
    }
    
    /**
     * Returns the column at index as a long, or 0 when that column is missing or is not a plain
     * integer. For example, "12, 34" gives 0 for index 1 because the leading space is not trimmed.
     */
    protected long getLongValueFromString(String aDataRow, int index)
    {
        long result = 0;
        String[] tokens = aDataRow.split(",");
        
        if(tokens.length != 0)
        {
            try
            {
                if(index < tokens.length)
                    result = Long.parseLong(tokens[index]);
            }
            catch(Exception e) {}
        }
        
        return result;
    }
    
    public void prepareRanges()
    {
        if(sourceRanges == null)
            return;
        
        // With no source ranges the method returns before ranges is cleared, so ranges keeps its
        // previous content.
        if(sourceRanges.size() == 0)
            return;
        
        // The merge below compares each range only with the ones that follow it, so its result
        // depends on this sort order.
        Collections.sort(sourceRanges, new FrequencyMergeRangesComparator() );
        
        ranges.clear();
        
        FrequencyMergeRange range = null;
        
        int i = 0;
        while(i < sourceRanges.size())
        {
            if(range == null)
            {
                range = new FrequencyMergeRange();
                range.setFrequencyOffset(_frequencyOffset);
                range.setStart(sourceRanges.get(i).getStart());
                range.setStop(sourceRanges.get(i).getStop());
            }
            
            i++;
            
            boolean nextRangeFound = false;
            while(i < sourceRanges.size() && !nextRangeFound)
            {
                FrequencyMergeRange nextRange = sourceRanges.get(i);
                // Using >= also joins ranges that only touch. Trace with 100-200, 150-300,
                // 400-500: the second range extends the first to 100-300, and the third starts a
                // new group, giving 100-300 and 400-500.
                if(range.getStop() >= nextRange.getStart())
                {
                    // Math.max stops a range that lies inside the current one from shrinking it,
                    // so 100-300 followed by 150-200 stays 100-300.
                    range.setStop(Math.max(range.getStop(), nextRange.getStop()));
                    i++;
                }
                else
                {
                    nextRangeFound = true;
                    i--;
                    ranges.add(range);
                    range = null;
                }
            }
            
            // the step back above makes this land on the range that starts the next group
            i++;
        }
        
        // The last group is never added inside the loop, because the inner loop ends by running
        // out of ranges.
        if(range != null)
            ranges.add(range);
    }
}
